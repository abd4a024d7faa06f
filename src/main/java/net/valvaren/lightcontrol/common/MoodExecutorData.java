package net.valvaren.lightcontrol.common;

import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

/**
 * Holds what a mood run needs; the type tells whether the light or the group is the target.
 */
public class MoodExecutorData
{
	public enum TargetType {TT_UNKNOWN, TT_LIGHT, TT_GROUP}

	// The Mood to execute
	LcMood mMood;

	// Group to execute the Mood
	HueGroup mGroup = new HueGroup();

	// Light to execute the Mood
	HueBulb mLight = new HueBulb();

	// The type of object to execute the Mood
	TargetType mType = TargetType.TT_UNKNOWN;

	// Brightness to apply
	int mBrightness = -1;

	public LcMood getMood() { return mMood; }
	public void setMood(LcMood value) { this.mMood = value; }

	public TargetType getType() { return mType; }
	public void setType(TargetType value) { this.mType = value; }

	public HueBulb getLight() { return mLight; }
	public void setLight(HueBulb value) { this.mLight = value; }

	public HueGroup getGroup() { return mGroup; }
	public void setGroup(HueGroup value) { this.mGroup = value; }

	public int getBrightness() { return mBrightness; }
	public void setBrightness(int value) { this.mBrightness = value; }
}
