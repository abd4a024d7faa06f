/*
 * Names whether a mood is being created, edited or imported.
 */
package net.valvaren.lightcontrol.app.moods;

public enum MoodOperationType {
    AEMO_NEW,
    AEMO_EDIT,
    AEMO_IMPORT
}
