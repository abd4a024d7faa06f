/*
 * Carries the new lights list and scan string from getNewLights.
 */
package net.valvaren.philips.hue.lights;

import java.util.ArrayList;

import net.valvaren.philips.hue.common.types.HueBulb;

public class NewLightsResult {
	public ArrayList<HueBulb> mNewLights;
	public String mLastScan;
}
