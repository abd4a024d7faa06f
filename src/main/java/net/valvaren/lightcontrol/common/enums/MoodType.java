package net.valvaren.lightcontrol.common.enums;

/**
 * This is the definition of possible mood types. 
 *
 */
public enum MoodType
{
	/**
	 * MT_INVALID_MOOD_TYPE is the value used when no real mood type applies.
	 */
	MT_INVALID_MOOD_TYPE,
	MT_COLOR_MOOD,
	MT_TIMED_MOOD,
	MT_COLOR_TEMPERATURE_MOOD;
}
