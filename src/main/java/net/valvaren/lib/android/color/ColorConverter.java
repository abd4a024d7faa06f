package net.valvaren.lib.android.color;

/**
 * Static colour conversions on Android ARGB integers.
 */
public class ColorConverter {

	/**
	 * Replaces the colour by its luminance grey (0.299 R + 0.587 G + 0.114 B), keeping alpha; for
	 * example opaque red 0xFFFF0000 gives 0xFF4C4C4C.
	 */
	public static int convertColorToGrayScale(int argb) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		// The weights sum to 1000, so gray stays within 0..255; the division truncates, so red's
		// 76.245 becomes 76.
		int gray = (299 * r + 587 * g + 114 * b) / 1000;
		return (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
	}
}
