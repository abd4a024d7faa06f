package net.valvaren.lightcontrol.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * Preference screen that also reports itself as in use, both through a static flag and to the
 * bound service.
 */
public class SettingsActivity extends PreferenceActivity
{
    /**
     * The flag is static, so it reflects the last settings instance that changed it and not any
     * one instance. onPause clears it even though onDestroy runs later.
     */
    static boolean mIsUsed = false;

    LightControlService mService;

    public static boolean isUsed()
    {
        return mIsUsed;
    }

    ListPreference mListPrefMainScreen;
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The theme must be applied before super.onCreate, or the views are created with the
        // default theme.
        SupportFunctions.setLightControlActivityTheme( this );
        super.onCreate( savedInstanceState );
        mIsUsed = true;

        addPreferencesFromResource( R.layout.main_preferences );

        // Show the up arrow in the action bar
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            getActionBar().setDisplayHomeAsUpEnabled( true );
        }

        // The lookup uses the same resource key as LightControlSettings.getDefaultMainScreen, so
        // both refer to the same stored value.
        mListPrefMainScreen = (ListPreference) findPreference( getText( R.string.pref_mainPagerDefScreenKey ) );
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mIsUsed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mIsUsed = true;
        Intent lcServiceIntent = new Intent( this, LightControlService.class );
        // Binding happens in onResume and unbinding in onPause, so each bind has exactly one
        // matching unbind. Moving one call without the other would leak the connection or throw
        // IllegalArgumentException on unbind.
        bindService( lcServiceIntent, mConnection, Context.BIND_AUTO_CREATE );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mIsUsed = false;
        unbindService( mConnection );
    }

    /**
     * This can be used instead of pressing the back button of the device. The function handles
     * the click on the action bar home button and finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        switch ( item.getItemId() )
        {
            // Takes care of the left arrow (back) button pressed
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected( item );
                break;
        }

        return result;
    }

    /**
     * Service connection to the bound service
     */
    private final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName className, IBinder service )
        {
            // The service is connected, get the actual object and work with it.
            mService = ( (LightControlService.LightControlServiceBinder) service).getService();
            // Registers this activity with the service by its class name each time the connection
            // is made, which happens again after each resume.
            mService.addActivityIsUsed( SettingsActivity.class.getName() );
        }

        @Override
        public void onServiceDisconnected( ComponentName className )
        {
            // Called only when the service process dies unexpectedly, not on unbindService, so
            // mService can still hold the old reference after onPause.
            mService = null;
        }
    };
}
