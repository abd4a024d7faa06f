/*
 * Delivers group results to registered OnPhGroupEvent listeners. All three fire methods walk one
 * shared list and call every listener in registration order on the caller's thread. Each fire
 * method first gives that thread a Looper if it has none, and the Looper stays attached afterwards
 * because loop() is never called here. If one listener throws, the exception is logged and the
 * rest still receive the event.
 */
package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueGroup;

public class OnPhGroupEventSource
{
    static final String TAG = "OnPhGroupEventSource";

    /**
     * Shared by every fire method; registration order is delivery order, and duplicates are kept.
     */
    private final ArrayList<OnPhGroupEvent> array = new ArrayList<OnPhGroupEvent>();

    /**
     * Adds with no duplicate check, so registering the same listener twice doubles its calls.
     */
    public void setListener( OnPhGroupEvent listener )
    {
        array.add( listener );
    }

    public void removeListener( OnPhGroupEvent listener )
    {
        // Removes only the first matching entry, so a listener registered twice needs two calls to
        // be fully removed.
        array.remove( listener );
    }

    /**
     * A looper is prepared only when the calling thread has none yet, as a second Looper.prepare
     * on one thread throws.
     */
    public void fireGroupsListResolved( boolean isSuccess, ArrayList<HueGroup> items, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        // The loop checks size() on every pass, so a listener added by another listener during
        // this call is reached in the same pass.
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhGroupsListResolved( isSuccess, items, exception );
            }
            catch ( Exception e )
            {
                // Catching Exception also catches the NullPointerException raised by a null
                // listener, so delivery continues with the next index.
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireGroupCreated( boolean success, HueGroup group, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhGroupCreated( success, group, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireGroupDeleted( boolean success, String id, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhGroupDeleted( success, id, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }
}
