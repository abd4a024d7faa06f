/*
 * Gives mood-editing fragments the requested operation and the mood, with its id, to edit.
 */
package net.valvaren.lightcontrol.app.moods;

import net.valvaren.lightcontrol.common.types.LcMood;

public interface IEditMoodFragments {
    public MoodOperationType getOperation();

    public String getIdToEdit();

    public LcMood getMoodToEdit();
}
