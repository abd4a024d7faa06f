/*
 * Builds a home-screen widget for one light group and relays its button clicks to the
 * light-control service. For each widget id, update builds ON and OFF group commands as JSON
 * strings inside broadcasts addressed back to this provider, inflates the on/off/minus/plus
 * layout, sets its indicator and pushes the view to the AppWidgetManager. A failure for one id is
 * logged and the loop moves on to the next. When a broadcast with ACTION_SINGLE_CLICK arrives,
 * onReceive passes its "KeyRemoteCommand" string unchanged to LightControlService. The group id
 * and brightness live in instance fields and are read while the commands are built.
 */
package net.valvaren.lightcontrol.widgets.plusminus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcRemoteCommand;
import net.valvaren.lightcontrol.service.LightControlService;

public class WidgetOnOffPlusMinusProvider extends AppWidgetProvider {
    private static final String TAG = WidgetOnOffPlusMinusProvider.class.getSimpleName();

    /**
     * Action string that onReceive matches. It must be unique among the broadcasts this provider
     * receives.
     */
    private static final String ACTION_SINGLE_CLICK = "WidgetTogglePlusMinusActionSingleClick";

    /**
     * Request codes passed to PendingIntent.getBroadcast. Android treats intents that differ only
     * in their extras as the same PendingIntent, so only a different request code stops one
     * button's command from overwriting another's under FLAG_UPDATE_CURRENT.
     */
    private static final int REQUEST_CODE_ON = 0;

    private static final int REQUEST_CODE_OFF = 1;

    private static final int REQUEST_CODE_MINUS = 1;

    private static final int REQUEST_CODE_PLUS = 2;

    /**
     * Group addressed by the RC_GROUP commands built in update.
     */
    private int mGroupId;

    private String mGroupName;

    /**
     * Base value from which the minus step is derived.
     */
    private int mGroupBrightness;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the framework's handling of standard widget broadcasts, such
        // as routing APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Calling equals on the constant means a broadcast with a null action falls through
        // harmlessly.
        if (ACTION_SINGLE_CLICK.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String remoteCommand = extras.getString("KeyRemoteCommand");
                if (remoteCommand != null) {
                    // The command is already serialized, so it is forwarded as is. Missing extras
                    // or a missing command are ignored without any feedback.
                    Intent serviceIntent = new Intent(context, LightControlService.class);
                    serviceIntent.putExtra("KeyRemoteCommand", remoteCommand);
                    context.startService(serviceIntent);
                }
            }
        }
    }

    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            try {
                int appWidgetId = appWidgetIds[i];

                // Intent ON
                LcLightState lsOn = new LcLightState(LcLightState.Type.LS_ON_OFF, true);
                // Serializing the command to JSON lets it travel as a plain string extra through
                // the broadcast and then on to the service.
                LcRemoteCommand rcOn = new LcRemoteCommand(LcRemoteCommand.CommandType.RC_GROUP, lsOn, mGroupId);
                Intent serviceIntentOn = new Intent(context, WidgetOnOffPlusMinusProvider.class);
                serviceIntentOn.setAction(ACTION_SINGLE_CLICK);
                serviceIntentOn.putExtra("KeyRemoteCommand", rcOn.toJSON().toString());
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so the latest serialized command is the one delivered.
                PendingIntent pendingIntentOn = PendingIntent.getBroadcast(context, REQUEST_CODE_ON, serviceIntentOn, PendingIntent.FLAG_UPDATE_CURRENT);

                // Intent OFF
                LcLightState lsOff = new LcLightState(LcLightState.Type.LS_ON_OFF, false);
                LcRemoteCommand rcOff = new LcRemoteCommand(LcRemoteCommand.CommandType.RC_GROUP, lsOff, mGroupId);
                Intent serviceIntentOff = new Intent(context, WidgetOnOffPlusMinusProvider.class);
                serviceIntentOff.setAction(ACTION_SINGLE_CLICK);
                serviceIntentOff.putExtra("KeyRemoteCommand", rcOff.toJSON().toString());
                PendingIntent pendingIntentOff = PendingIntent.getBroadcast(context, REQUEST_CODE_OFF, serviceIntentOff, PendingIntent.FLAG_UPDATE_CURRENT);

                // Intent MINUS
                LcLightState lsMinus = new LcLightState(LcLightState.Type.LS_BRIGHTNESS);
                // One step of 10 below the current value, e.g. 50 gives 40. Nothing clamps the
                // result here, so a value of 5 passes -5 to setBrightness.
                lsMinus.setBrightness(mGroupBrightness - 10);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_off_minus_plus);

                // Level 3 and the on state are fixed values at this point and are not read from
                // the group.
                setLevel(remoteViews, 3);
                setOnOff(remoteViews, true);

                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } catch (Exception ex) {
                // Logged only as a warning, so the remaining widget ids are still updated.
                SupportLogger.w(TAG, ex);
            }
        }
    }

    private void setLevel(RemoteViews remoteViews, int level) {
    }

    /**
     * Only the true branch changes the view: it paints the on/off indicator white. False leaves
     * the layout's default background.
     */
    private void setOnOff(RemoteViews remoteViews, boolean onOff) {
        if (onOff) { // button ON active
            remoteViews.setInt(R.id.woomp_ll_indication_on_off, "setBackgroundColor", Color.parseColor("#FFFFFF"));
        }
    }
}
