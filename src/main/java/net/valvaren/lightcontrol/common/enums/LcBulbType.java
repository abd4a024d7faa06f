package net.valvaren.lightcontrol.common.enums;

/**
 * This is the definition of the bulb type.
 *
 */
public enum LcBulbType
{
    /**
     * LCBT_INVALID is the value used when no real bulb type applies.
     */
    LCBT_INVALID,
    LCBT_PHILIPS_HUE,
    LCBT_LIFX;
}
