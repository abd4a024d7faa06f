/*
 * Contract for a bulb record: identity, power state, type, color mode, color, color temperature,
 * brightness and string extra info, each behind a getter/setter pair, plus conversion to and from
 * a JSON object. LcBulb implements it.
 */
package net.valvaren.lightcontrol.common.interfaces;

import java.util.Map;

import net.valvaren.lightcontrol.common.enums.LcBulbColorMode;
import net.valvaren.lightcontrol.common.enums.LcBulbType;

import org.json.JSONObject;

public interface ILcBulb {

    String getId();
    void setId(String value);

    String getName();
    void setName(String value);

    boolean getIsOn();
    void setIsOn(boolean value);

    LcBulbType getType();
    void setType(LcBulbType value);

    LcBulbColorMode getColorMode();
    void setColorMode(LcBulbColorMode value);

    int getColor();
    void setColor(int value);

    int getColorTemp();
    void setColorTemp(int value);

    int getBrightness();
    void setBrightness(int value);

    Map<String, String> getExtraInfo();
    void setExtraInfo(Map<String, String> value);

    JSONObject toJSON();
    void fromJSON(JSONObject json);
}
