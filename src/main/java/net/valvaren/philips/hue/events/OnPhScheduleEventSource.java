/*
 * Delivers schedule results to registered OnPhScheduleEvent listeners. The three fire methods
 * share one list and call every listener in registration order on the caller's thread. Each method
 * first gives that thread a Looper if it lacks one, and the Looper remains afterwards because
 * loop() is never called here. An exception from one listener is logged, and delivery goes on to
 * the next.
 */
package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;

public class OnPhScheduleEventSource
{
    static final String TAG = "OnPhScheduleEventSource";

    /**
     * One list for all three fire methods; registration order is the delivery order.
     */
    private final ArrayList<OnPhScheduleEvent> array = new ArrayList<OnPhScheduleEvent>();

    /**
     * Appends even if the listener is already present, so it would then be called twice per event.
     */
    public void setListener( OnPhScheduleEvent listener )
    {
        array.add( listener );
    }

    public void removeListener( OnPhScheduleEvent listener )
    {
        // Removes one occurrence, the first equal entry, per call.
        array.remove( listener );
    }

    public void fireSchedulesListResolved( boolean isSuccess, ArrayList<HueSchedule> items, PhaException exception )
    {
        // Looper.prepare throws if the thread already has a Looper, so a looper is prepared only
        // when the thread has none yet.
        if ( Looper.myLooper() == null ) Looper.prepare();
        // The bound is re-read on each iteration, so a listener registered during delivery is
        // called in the same pass.
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhSchedulesListResolved( isSuccess, items, exception );
            }
            catch ( Exception e )
            {
                // Swallowed after logging, so a throwing or null listener does not stop the
                // others.
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireOnPhScheduleAdded( boolean success, HueSchedule item, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhScheduleAdded( success, item, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireOnPhScheduleDeleted( boolean success, String index, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        // The counter is named i because the parameter index already holds the deleted schedule's
        // identifier, which must reach the callback unchanged.
        for ( int i = 0; i < this.array.size(); i++ )
        {
            try
            {
                this.array.get( i ).onPhScheduleDeleted( success, index, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }
}
