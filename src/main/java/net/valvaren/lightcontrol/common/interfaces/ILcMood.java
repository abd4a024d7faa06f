/*
 * Contract for a mood: id, name, looping flag, time-slot set, icon index, MoodType and
 * system-object flag, with JSON conversion. clone is declared to return the concrete LcMood, so
 * every implementation's copy has that class.
 */
package net.valvaren.lightcontrol.common.interfaces;

import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotSet;

import org.json.JSONObject;

public interface ILcMood {

    String getId();
    void setId(String value);

    String getName();
    void setName(String value);

    boolean isLooping();
    void setIsLooping(boolean value);

    LcTimeSlotSet getTimeSlots();
    void setTimeSlots(LcTimeSlotSet value);

    int getIconIndex();
    void setIconIndex(int value);

    MoodType getType();
    void setType(MoodType value);

    boolean isSystemObject();
    void setIsSystemObject(boolean value);

    JSONObject toJSON();
    void fromJSON(JSONObject json);

    LcMood clone() throws CloneNotSupportedException;
}
