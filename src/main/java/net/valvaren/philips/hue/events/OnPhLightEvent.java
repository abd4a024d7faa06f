/*
 * Listener contract for light results: one callback delivers all known bulbs, the other the newly
 * found bulbs plus a last-scan string, each with a success flag and a PhaException.
 */
package net.valvaren.philips.hue.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueBulb;

public interface OnPhLightEvent extends EventListener
{
    void onPhLightsListResolved( boolean isSuccess, ArrayList<HueBulb> lights, PhaException exception );
    void onPhNewLightsListResolved( boolean success, ArrayList<HueBulb> newfound, String lastScan, PhaException exception );
}
