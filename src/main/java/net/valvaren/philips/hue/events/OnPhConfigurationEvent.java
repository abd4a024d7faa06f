/*
 * Listener contract for configuration results: one callback delivers a HueConfiguration, the other
 * reports that a bridge update began, both with a success flag and a PhaException.
 */
package net.valvaren.philips.hue.events;

import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;

public interface OnPhConfigurationEvent extends EventListener
{
    void onPhConfigurationReceived( boolean isSuccess, HueConfiguration configuration, PhaException exception );
    void onPhConfigurationBridgeUpdateStarted( boolean isSuccess, PhaException exception );
}
