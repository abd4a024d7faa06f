/*
 * Delivers light list results to registered OnPhLightEvent listeners. Both fire methods iterate
 * one shared list in registration order on the calling thread. Each method first prepares a Looper
 * for that thread if it has none, and leaves it attached without starting loop(). A listener that
 * throws is logged and skipped, and the remaining listeners are still called.
 */
package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueBulb;

public class OnPhLightEventSource
{
    static final String TAG = "OnPhLightUpdateEventSource";

    private final ArrayList<OnPhLightEvent> array = new ArrayList<OnPhLightEvent>();

    /**
     * No duplicate check: a listener added twice receives every event twice.
     */
    public void setListener( OnPhLightEvent listener )
    {
        array.add( listener );
    }

    public void removeListener( OnPhLightEvent listener )
    {
        // Only the first equal entry is removed.
        array.remove( listener );
    }

    public void fireLightsListResolved( boolean isSuccess, ArrayList<HueBulb> lights, PhaException exception )
    {
        // Looper.prepare fails on a thread that already has a Looper, so a looper is prepared
        // only when the thread has none yet.
        if ( Looper.myLooper() == null ) Looper.prepare();
        // size() is re-read on each iteration, so listeners added during delivery are called in
        // this same pass.
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhLightsListResolved( isSuccess, lights, exception );
            }
            catch ( Exception e )
            {
                // Swallowed after logging so one failing listener, including a null entry, cannot
                // block the others.
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireNewLightsListResolved( boolean success, ArrayList<HueBulb> newfound, String lastScanTime, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                // lastScanTime is passed unchanged to the callback's lastScan parameter.
                this.array.get( index ).onPhNewLightsListResolved( success, newfound, lastScanTime, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }
}
