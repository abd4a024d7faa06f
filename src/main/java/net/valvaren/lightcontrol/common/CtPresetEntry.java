package net.valvaren.lightcontrol.common;

/**
 * A colour temperature preset: the temperature in kelvin and the icon that shows it.
 */
public class CtPresetEntry
{
	// Colour temperature in kelvin
	int mCt = 0;

	// Drawable resource id of the icon
	int mIconResourceId = 0;

	/**
	 * Kelvin, not the mireds HueStateIconSetter takes: 1,000,000 / 2000 K = 500 mireds.
	 */
	public int getCt() { return mCt; }
	public void setCt(int value) { this.mCt = value; }

	public int getIconResourceId() { return mIconResourceId; }
	public void setIconResourceId(int value) { this.mIconResourceId = value; }
}
