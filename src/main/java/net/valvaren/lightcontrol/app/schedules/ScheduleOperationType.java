package net.valvaren.lightcontrol.app.schedules;

/**
 * Schedule operation types
 */
public enum ScheduleOperationType
{
	/**
	 * Default value before an operation is chosen.
	 */
	AESO_INVALID,
	/**
	 * Create new schedule for a bulb
	 */
	AESO_NEW_BULB,
	/**
	 * Edit a schedule for a bulb
	 */
	AESO_EDIT_BULB,
	/**
	 * Import a schedule for a bulb
	 */
	AESO_IMPORT_BULB,
	/**
	 * Create new schedule for a group
	 */
	AESO_NEW_GROUP,
	/**
	 * Edit a schedule for a group
	 */
	AESO_EDIT_GROUP,
	/**
	 * Import a schedule for a group
	 */
	AESO_IMPORT_GROUP
};
