package net.valvaren.philips.hue.sensors;

/**
 * Hue Sensors Commands
 */
public class HueSensorsCommands {

}
