package net.valvaren.philips.hue.events;

import android.os.Looper;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueGroup;

/**
 * Calls group listeners in registration order; a throwing listener is logged and the loop goes on.
 */
public class OnPhGroupEventSource
{
    static final String TAG = "OnPhGroupEventSource";

    private final ArrayList<OnPhGroupEvent> array = new ArrayList<OnPhGroupEvent>();

    /**
     * No duplicate check: adding the same listener twice means it is notified twice.
     */
    public void setListener( OnPhGroupEvent listener )
    {
        array.add( listener );
    }

    public void removeListener( OnPhGroupEvent listener )
    {
        array.remove( listener );
    }

    /**
     * Looper.prepare throws when the calling thread already has a Looper, so this is meant for a
     * fresh worker thread used once.
     */
    public void fireGroupsListResolved( boolean isSuccess, ArrayList<HueGroup> items, PhaException exception )
    {
        Looper.prepare();
        for ( int index = 0; index < this.array.size(); index++ )
        {
            try
            {
                this.array.get( index ).onPhGroupsListResolved( isSuccess, items, exception );
            }
            catch ( Exception e )
            {
                SupportLogger.w( TAG, e );
            }
        }
    }

    public void fireGroupCreated( boolean success, HueGroup group, PhaException exception )
    {
        Looper.prepare();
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
        Looper.prepare();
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
