/*
 * Declares an empty public class in the scenes package, with no members.
 */
package net.valvaren.philips.hue.scenes;

public class HueScenesCommands {
}
