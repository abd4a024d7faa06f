/*
 * Contract for a named group of bulbs with JSON conversion, a coherence flag and bulb add/remove.
 */
package net.valvaren.lightcontrol.common.interfaces;

import org.json.JSONObject;

public interface ILcGroup {

    String getId();
    void setId(String value);

    String getName();
    void setName(String value);

    boolean getIsCoherent();

    void addBulb(ILcBulb value);
    void removeBulb(ILcBulb value);

    JSONObject toJSON();
    void fromJSON(JSONObject json);
}
