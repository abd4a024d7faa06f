/*
 * Declares three constants, AEPO_NEW, AEPO_EDIT and AEPO_IMPORT, with no fields or behavior.
 */
package net.valvaren.lightcontrol.app.presets;

public enum PresetOperationType {
	AEPO_NEW,
	AEPO_EDIT,
	AEPO_IMPORT
}
