/*
 * Contract for a named preset holding a list of LcPresetEntry items, plus a system-object flag,
 * icon index and JSON conversion. The entry methods follow java.util.List's add, addAll, remove,
 * get and clear.
 */
package net.valvaren.lightcontrol.common.interfaces;

import java.util.ArrayList;
import java.util.Collection;

import net.valvaren.lightcontrol.common.types.LcPresetEntry;

import org.json.JSONObject;

public interface ILcPreset {

    String getId();
    void setId(String value);

    String getName();
    void setName(String value);

    boolean isSystemObject();
    void setIsSystemObject(boolean value);

    int getIconIndex();
    void setIconIndex(int value);

    JSONObject toJSON();
    void fromJSON(JSONObject json);

    boolean addEntry(LcPresetEntry entry);
    boolean addEntries(Collection<? extends LcPresetEntry> collection);
    boolean removeEntry(LcPresetEntry entry);
    /**
     * An int argument picks this overload and removes by position.
     */
    LcPresetEntry removeEntry(int index);
    LcPresetEntry getEntry(int index);
    void clearEntries();

    ArrayList<LcPresetEntry> getArray();
}
