package net.valvaren.lightcontrol.common;

import android.graphics.Color;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * Paints light states onto an ImageViewEx as colour cells: one cell per bulb, drawn grey while the
 * bulb is off.
 */
public class HueStateIconSetter
{
	// Colour temperature range of the bulbs in mireds: 153 (6500 K) to 500 (2000 K)
	private static final int CT_COOL = 153;
	private static final int CT_WARM = 500;

	/**
	 * Colour and colour temperature states get one cell; on/off and brightness states get none, so
	 * the state icon itself stays visible.
	 */
	public static void setLightStateToIcon(LcLightState state, ImageViewEx icon) {
		switch (state.getType()) {
		case LS_COLOR:
			// The state's colour is used as it is, with no on/off flag.
			icon.setColors(new int[] { state.getColor() });
			break;
		case LS_COLOR_TEMPERATURE:
			icon.setColors(new int[] { getColorFromCt(state.getCt()) });
			break;
		default:
			icon.setColors(new int[0]);
			break;
		}
	}

	public static void setHueBulbStateToIcon(HueBulb bulb, ImageViewEx icon) {
		// One cell, drawn grey when getOn is false.
		icon.setColors(new int[] { getBulbColor(bulb) }, new boolean[] { bulb.getOn() });
	}

	/**
	 * Draws one cell per bulb; a group without bulbs is drawn as one cell in the group's own state.
	 */
	public static void setHueGroupStateToIcon(HueGroup group, HueBulb[] bulbs, ImageViewEx icon) {
		if (bulbs.length == 0) {
			// The constant comes first, so a null colour mode falls to hue/sat instead of
			// throwing.
			int color = HueBulb.CM_CT.equals(group.getColorMode())
					? getColorFromCt(group.getCt())
					: SupportFunctions.getColorFromPhilipsHueSat(group.getHue(), group.getSat());
			icon.setColors(new int[] { color }, new boolean[] { group.getOn() });
			return;
		}

		int[] colors = new int[bulbs.length];
		boolean[] actives = new boolean[bulbs.length];
		for (int i = 0; i < bulbs.length; i++) {
			colors[i] = getBulbColor(bulbs[i]);
			actives[i] = bulbs[i].getOn();
		}
		icon.setColors(colors, actives);
	}

	private static int getBulbColor(HueBulb bulb) {
		return HueBulb.CM_CT.equals(bulb.getColorMode())
				? getColorFromCt(bulb.getCt())
				: SupportFunctions.getColorFromPhilipsHueSat(bulb.getHue(), bulb.getSaturation());
	}

	/**
	 * Warm orange at 500 mireds fading to white at 153 mireds; values outside are clamped.
	 */
	private static int getColorFromCt(int ct) {
		// The cast comes before the division. Integer division would give 0 for every value below
		// 500. Example: ct 250 gives 97 / 347 ≈ 0.28, so saturation ≈ 0.25.
		float warmth = (float) (ct - CT_COOL) / (CT_WARM - CT_COOL);
		warmth = Math.max(0f, Math.min(1f, warmth));
		// Hue 30 is orange. Saturation runs from 0 (white at 153) to 0.9 (at 500); the value is
		// always full.
		return Color.HSVToColor(new float[] { 30f, 0.9f * warmth, 1f });
	}
}
