/*
 * Shows the bridge connection screen, with a local page and a remote page in a ViewPager under a
 * title indicator. The service is bound in onResume and unbound in onPause, and on each connection
 * the activity registers itself with addActivityIsUsed. The static mIsUsed is true from onCreate
 * and onResume and false after onPause or onDestroy; other code reads it through isUsed. A timer
 * started when the view is built posts message 1 every 500 ms to mHandler, whose handleMessage
 * does nothing, and the timer stops only in onDestroy.
 */
package net.valvaren.lightcontrol.app.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

public class BridgeConnectionActivity extends FragmentActivity {

    final static String TAG = BridgeConnectionActivity.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of this activity.
     */
    static boolean mIsUsed = false;
    ConnectToBridgePagerAdapter mMainPagerAdapter;
    ViewPager mViewPager;
    String mBridgeAddressForConnection;
    String mSelectedAddress = "";
    boolean mOnBridgeAddressResolved;
    LightControlService mService;
    Timer mTimer;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };


    public static boolean isUsed() {
        return mIsUsed;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
            mService = binder.getService();
            // The binding is renewed on each resume, so this registration can run again every time
            // the screen returns.
            mService.addActivityIsUsed(BridgeConnectionActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsUsed = true;
        SupportFunctions.setLightControlActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_bridge_with_pager);

        // getActionBar exists only from Honeycomb on, so older devices get no up arrow.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsUsed = false;
        // The timer runs until the activity is destroyed, including while it is paused.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsUsed = true;
        // Binding here and unbinding in onPause ties the service connection to the time the screen
        // is in the foreground.
        bindService(new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsUsed = false;
        unbindService(mConnection);
    }

    private void initView(Context context) {

        mMainPagerAdapter = new ConnectToBridgePagerAdapter(getSupportFragmentManager(), this);

        mViewPager = (ViewPager) findViewById(R.id.activity_connect_to_bridge_pager);
        mViewPager.setAdapter(mMainPagerAdapter);

        //View Pager Title
        TitlePageIndicator titlePageIndicator = (TitlePageIndicator)findViewById(R.id.activity_connect_to_bridge_pager_titles);
        titlePageIndicator.setViewPager(mViewPager);


        startTimer();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void startTimer() {
        // Cancelling the old timer first keeps a repeated call from leaving two timers posting.
        stopTimer();

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread; sending through mHandler delivers the
                // message on the thread that created the Handler, which is the one that built this
                // activity.
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 500);
    }

    protected void stopTimer() {
        Log.d(TAG, "stopTimer");
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
