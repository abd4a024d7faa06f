/*
 * Defines the bulb color modes and maps text to them: a constant name matches first, ignoring
 * case, then the short codes "hs", "xy" and "ct"; null or any other text gives LCBCT_INVALID.
 */
package net.valvaren.lightcontrol.common.enums;

/**
 * This is the definition of the color mode type.
 *
 */
public enum LcBulbColorMode
{
    LCBCT_INVALID,
    LCBCT_COLOR,
    LCBCT_COLOR_TEMP,
    LCBCT_HUE_SAT,
    LCBCT_XY,
    LCBCT_HSBK;

    /***
     * This is for returning LcBulbColorMode from String.
     */
    public static LcBulbColorMode fromString(String _stringRepresentation)
    {
        if (_stringRepresentation != null)
        {
            for (LcBulbColorMode type : LcBulbColorMode.values())
            {
                if (_stringRepresentation.equalsIgnoreCase(type.name()))
                {
                    return type;
                }
            }

            // Unlike the name match above, the short codes are case-sensitive, so "HS" ends at
            // LCBCT_INVALID.
            if (_stringRepresentation.equals("hs"))
                return LCBCT_HUE_SAT;

            if (_stringRepresentation.equals("xy"))
                return LCBCT_XY;

            if (_stringRepresentation.equals("ct"))
                return LCBCT_COLOR_TEMP;
        }

        return LCBCT_INVALID;
    }
}
