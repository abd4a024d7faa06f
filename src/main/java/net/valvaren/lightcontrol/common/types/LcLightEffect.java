/*
 * Lists the light effects: none, or a fade.
 */
package net.valvaren.lightcontrol.common.types;

public enum LcLightEffect {
    LE_NONE,
    LE_FADE,
}
