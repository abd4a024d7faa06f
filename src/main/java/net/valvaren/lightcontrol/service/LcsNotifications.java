package net.valvaren.lightcontrol.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.settings.LightControlSettings;

/**
 * Class that handle creating, displaying and canceling status notifications.
 * 
 */
public class LcsNotifications {

    Context mContext;
    NotificationManager mNM;
    LightControlSettings mSettings;

    public LcsNotifications(Context context) {
        mContext = context;
        // NOTIFICATION_SERVICE is a static constant, reached here through the instance.
        mNM = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        // Settings are read again on each show call, so a toggle takes effect on the next
        // notification.
        mSettings = new LightControlSettings(mContext);
    }

    /**
     * Show a notification that the service has started.
     */
    public void showNotificationStarted() {
        if (mSettings.getShowServiceStartedNotification()) {
            CharSequence text = mContext.getText(R.string.light_control_service_started);
            // Uses the older Notification constructor together with setLatestEventInfo rather than
            // a builder.
            Notification notification = new Notification(R.drawable.icon_colors_phb, text,
                System.currentTimeMillis());

            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, LightControlActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(mContext, mContext.getText(R.string.light_control_service_name),
                text, contentIntent);

            // The string resource id doubles as the notification id, and cancelNotificationStarted
            // must use the same value.
            mNM.notify(R.string.light_control_service_started, notification);
        }
    }
    
    /**
     * Show a notification while this service is running.
     */
    public void showNotificationRunning() {
        if (mSettings.getShowServiceRunningNotification()) {
            CharSequence text = mContext.getText(R.string.light_control_service_is_running);
            Notification notification = new Notification(R.drawable.icon_colors_phb, text,
                System.currentTimeMillis());

            // The PendingIntent to launch our activity if the user selects this notification
            Intent intent = new Intent(mContext, LightControlActivity.class);
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this request code and
            // refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.setLatestEventInfo(mContext, mContext.getText(R.string.light_control_service_name),
                text, contentIntent);

            // Keep the notification from being cleared by the user.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // Same id scheme as the started notification; repeat calls replace the existing
            // notification instead of adding another.
            mNM.notify(R.string.light_control_service_is_running, notification);
        }
    }

    /**
     * Cancel the notification that the service has started.
     */
    public void cancelNotificationStarted() {
        // Cancels even when the setting kept the notification from being shown; cancelling an
        // absent id has no effect.
        mNM.cancel(R.string.light_control_service_started);
    }
    
    /**
     * Cancel the notification that is shown while the service runs.
     */
    public void cancelNotificationRunning() {
        mNM.cancel(R.string.light_control_service_is_running);
    }
}
