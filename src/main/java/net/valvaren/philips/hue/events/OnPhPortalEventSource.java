/*
 * Fans portal events out to registered OnPhPortalEvent listeners in registration order: the wait
 * for the bridge button, the bridge connection with its username, resolved bridge addresses, and
 * connection test results. Each fire method first gives the calling thread a Looper if it has
 * none, then calls every listener with the same arguments. An exception from one listener is
 * logged through SupportLogger and the loop goes on to the next.
 */
package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;

/**
 * Calls portal listeners in registration order; exceptions from one listener are logged, not
 * passed on.
 */
public class OnPhPortalEventSource
{
    static final String TAG = "OnPhPortalEventSource";

    private final ArrayList<OnPhPortalEvent> array = new ArrayList<OnPhPortalEvent>();

    /**
     * Appends with no duplicate check: a listener registered twice is called twice per event, and
     * one removeListener call drops only its first copy.
     */
    public void setListener( OnPhPortalEvent listener )
    {
        array.add( listener );
    }

    public void removeListener( OnPhPortalEvent listener )
    {
        // Removing a listener that was never registered leaves the list unchanged.
        array.remove( listener );
    }

    public void fireWaitingForBridgeButton( boolean isSuccess, PhaException exception )
    {
        // Fired on worker threads; a second Looper.prepare on one thread throws, so a looper is
        // prepared only when the thread has none yet.
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhWaitingForBridgeButton( isSuccess, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireBridgeConnected( boolean isSuccess, PhaException exception, String username )
    {
        // Same Looper step as in fireWaitingForBridgeButton; the username is passed to listeners
        // exactly as the caller gave it.
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhBridgeConnected( isSuccess, exception, username );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    /**
     * Each listener receives the same addresses array instance, so a change made by one listener
     * is seen by the ones after it.
     */
    public void fireBridgeAddressesResolved( boolean isSuccess, String[] addresses, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhBridgeAddressesResolved( isSuccess, addresses, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    /**
     * The tested address and port are passed along with the result, as strings, so a listener can
     * tell which target the result is for.
     */
    public void fireOnTestConnectionResult( boolean isSuccess, String address, String port, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhTestConnectionResult( isSuccess, address, port, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }
}
