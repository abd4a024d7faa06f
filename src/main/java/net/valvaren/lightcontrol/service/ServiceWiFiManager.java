/*
 * Tracks whether WiFi is on and which network is joined, by keeping the last seen state and SSID
 * and comparing them with the WifiManager on each network-state broadcast. The constructor takes
 * the first snapshot and registers the receiver; unregisterReceiver must be called to undo that
 * registration.
 */
package net.valvaren.lightcontrol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class ServiceWiFiManager {
    Context mContext;
    WifiManager mWiFiManager;
    boolean mIsWiFiEnabled;
    String mWiFiSSID;

    public ServiceWiFiManager(Context context) {
        mContext = context;
        mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = mWiFiManager.getConnectionInfo();
        mIsWiFiEnabled = mWiFiManager.isWifiEnabled();
        mWiFiSSID = wInfo.getSSID();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWiFiStateReceiver, intentFilter);
    }

    BroadcastReceiver mWiFiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only transitions call the hooks, off to on or on to off; an unchanged state calls
            // neither.
            if(!mIsWiFiEnabled && mWiFiManager.isWifiEnabled()) {
                onWifiEnabledAction();
            } else if (mIsWiFiEnabled && !mWiFiManager.isWifiEnabled()) {
                onWiFiDisabledAction();
            }
            mIsWiFiEnabled = mWiFiManager.isWifiEnabled();

            WifiInfo wInfo = mWiFiManager.getConnectionInfo();
            String newSSID = wInfo.getSSID();
            // The placeholder Android reports when no SSID is known is treated as no network.
            if (newSSID != null && "<unknown ssid>".equals(newSSID))
                newSSID = null;

            // Fires on joining from no network or on switching between two named networks; losing
            // the network sets the SSID to null without firing.
            if ((mWiFiSSID != null && newSSID != null && !mWiFiSSID.equals(newSSID)) ||
                    (mWiFiSSID == null && newSSID != null)){
                onWiFiNetworkConnected(wInfo);
            }

            mWiFiSSID = newSSID;
        }
    };

    /**
     * The three hooks do nothing here; the receiver calls them on each detected change.
     */
    void onWifiEnabledAction(){}
    void onWiFiDisabledAction(){}
    void onWiFiNetworkConnected(WifiInfo wInfo){}

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mWiFiStateReceiver);
    }

    public void getWiFiInfo() {
        WifiInfo info = mWiFiManager.getConnectionInfo();
        int netId = info.getNetworkId();
        int speed = info.getLinkSpeed();
        String ssid = info.getSSID();
    }
}
