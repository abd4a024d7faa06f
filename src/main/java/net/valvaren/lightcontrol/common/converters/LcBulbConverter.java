package net.valvaren.lightcontrol.common.converters;

import net.valvaren.lightcontrol.common.enums.LcBulbColorMode;
import net.valvaren.lightcontrol.common.enums.LcBulbType;
import net.valvaren.lightcontrol.common.types.LcBulb;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * This class is for converting data between different types of the bulbs.
 * For now it is possible to convert data between Philips and LC type of the bulbs.
 * Or vise versa.
 *
 */
public class LcBulbConverter
{
    /**
     * This is for getting LcBulb from HueBulb.
     */
    public static LcBulb getLcBulbFromHueBulb(HueBulb hBulb)
    {
        // Only the fields copied below are filled; anything else in the new LcBulb keeps its
        // default value.
        LcBulb lcBulb = new LcBulb();

        lcBulb.setType(LcBulbType.LCBT_PHILIPS_HUE);
        // Auto-unboxing on toString would fail if the Hue index were null; the id is the index as
        // decimal text, so index 3 becomes "3".
        Integer index = hBulb.getIndex();
        lcBulb.setId(index.toString());
        lcBulb.setName(hBulb.getName());
        lcBulb.setBrightness(hBulb.getBrightness());

        lcBulb.setIsOn(hBulb.getOn());
        lcBulb.setColor(hBulb.getColor());
        lcBulb.setColorTemp(hBulb.getCt());

        // Unknown or null Hue color mode strings map to LCBCT_INVALID.
        lcBulb.setColorMode(LcBulbColorMode.fromString(hBulb.getColorMode()));

        return lcBulb;
    }

    /***
     * This is for getting HueBulb from LcBulb.
     */
    public static HueBulb getHueBulbFromLcBulb(LcBulb lcBulb)
    {
        HueBulb hBulb = new HueBulb();

        int index;
        // A non-numeric id such as "abc" falls back to index 0, so the reverse conversion never
        // throws on a bad id.
        index = SupportFunctions.parseInt(lcBulb.getId(), 0);
        hBulb.setIndex(index);
        hBulb.setName(lcBulb.getName());
        hBulb.setBrightness(lcBulb.getBrightness());

        hBulb.setOn(lcBulb.getIsOn());
        hBulb.setColor(lcBulb.getColor());
        hBulb.setCt(lcBulb.getColorTemp());

        // Only hs, ct and xy have Hue names; LCBCT_INVALID, LCBCT_COLOR and LCBCT_HSBK leave the
        // color mode unset.
        if(lcBulb.getColorMode() == LcBulbColorMode.LCBCT_HUE_SAT)
        {
            hBulb.setColorMode("hs");
        }
        else if(lcBulb.getColorMode() == LcBulbColorMode.LCBCT_COLOR_TEMP)
        {
            hBulb.setColorMode("ct");
        }
        else if(lcBulb.getColorMode() == LcBulbColorMode.LCBCT_XY)
        {
            hBulb.setColorMode("xy");
        }

        return hBulb;
    }
}
