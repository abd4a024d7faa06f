/*
 * Delivers configuration results to registered OnPhConfigurationEvent listeners. Both fire methods
 * share one listener list. Each fire method first gives the calling thread a Looper if it has
 * none, then calls every listener in registration order on that same thread. The prepared Looper
 * stays attached to the thread after the method returns, and loop() is never called here.
 */
package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;

public class OnPhConfigurationEventSource
{
    static final String TAG = "OnPhConfigurationEventSource";

    private final ArrayList<OnPhConfigurationEvent> array = new ArrayList<OnPhConfigurationEvent>();

    /**
     * Appends without a duplicate check, so a listener added twice is called twice per event.
     */
    public void setListener( OnPhConfigurationEvent listener )
    {
        array.add( listener );
    }

    /**
     * ArrayList.remove drops only the first equal entry, so one call undoes one registration.
     */
    public void removeListener( OnPhConfigurationEvent listener )
    {
        array.remove( listener );
    }

    public void fireConfigurationReceived( boolean isSuccess, HueConfiguration configuration, PhaException exception )
    {
        // Looper.prepare throws if this thread already has a Looper, so a looper is prepared only
        // when the thread has none yet.
        if ( Looper.myLooper() == null ) Looper.prepare();
        // The size is read again on each pass, so a listener added during delivery is also called
        // in that same pass.
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhConfigurationReceived( isSuccess, configuration, exception );
            }
            catch ( Exception e )
            {
                // Logged and swallowed, so a throwing listener, or a null one added through
                // setListener, does not stop delivery to the ones after it.
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireConfigurationBridgeUpdateStarted( boolean isSuccess, PhaException exception )
    {
        if ( Looper.myLooper() == null ) Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhConfigurationBridgeUpdateStarted( isSuccess, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }
}
