package net.valvaren.philips.hue.sensors;

/**
 * Http Async Commands for Hue Sensors
 */
public class HueSensorsCommandsAsync {

}
