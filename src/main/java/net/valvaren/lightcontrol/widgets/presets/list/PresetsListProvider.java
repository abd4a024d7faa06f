/*
 * Provides a presets-list widget: a scrolling list of stored presets plus "all on" and "all off"
 * buttons, each of which ends by starting LightControlService with a JSON remote command. update
 * gives every widget id a view whose list is filled by PresetsListService through a remote
 * adapter. It also sets a click template that broadcasts ACTION_LIST_CLICK back to this provider,
 * and each row's fill-in intent adds the preset id. onReceive turns a list click into an RC_PRESET
 * command and forwards the ready-made commands sent by the buttons. Any other broadcast carrying a
 * KEY_PRESETS_LIST_IDS int array is treated as a request to rebuild those widgets.
 */
package net.valvaren.lightcontrol.widgets.presets.list;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcRemoteCommand;
import net.valvaren.lightcontrol.service.LightControlService;

public class PresetsListProvider extends AppWidgetProvider {
    private static final String TAG = PresetsListProvider.class.getSimpleName();

    public static final String WIDGET_PRESETS_LIST_CLASS_ID = "PresetsListProviderId";

    public static final String ACTION_LIST_CLICK            = "WidgetPresetsListActionListClick";
    public static final String ACTION_SINGLE_CLICK          = "WidgetPresetsListActionSingleClick";

    /**
     * Extra key under which each row's fill-in intent carries its preset id; it is read back in
     * onReceive.
     */
    public static final String KEY_ACTION_PRESET_ID         = "WidgetPresetsListKeyActionGroupIndex";

    Context mContext;

    String mPresetId;

    /**
     * Keys for other components to use. onReceive reads KEY_PRESETS_LIST_IDS in its fallback
     * branch to learn which widgets to rebuild.
     */
    public static final String WIDGET_PRESETS_ACTION_UPDATE = "net.valvaren.lightcontrol.widgets.presets.list.actions.UPDATE";
    public static final String WIDGET_PRESETS_ACTION_LIST_CLICK = "net.valvaren.lightcontrol.widgets.presets.list.actions.LIST_CLICK";
    public static final String KEY_PRESETS_LIST_IDS = "key_preset_list_ids";
    public static final String KEY_PRESETS_LIST_DATA = "key_preset_list_data";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A standard APPWIDGET_UPDATE also reaches the final else branch below. It carries its ids
        // under EXTRA_APPWIDGET_IDS rather than KEY_PRESETS_LIST_IDS, so it refreshes only once,
        // through super and onUpdate.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (ACTION_LIST_CLICK.equals(action)) { // Click in listview

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The id arrives through the row's fill-in intent, which the host merges into the
                // template intent set in update.
                mPresetId = extras.getString(KEY_ACTION_PRESET_ID);
                LcRemoteCommand rm = new LcRemoteCommand(LcRemoteCommand.CommandType.RC_PRESET, mPresetId);

                Intent serviceIntent = new Intent(context, LightControlService.class);
                serviceIntent.putExtra("KeyRemoteCommand", rm.toJSON().toString());
                context.startService(serviceIntent);
            }

        } else if (ACTION_SINGLE_CLICK.equals(action)) { // Click on one of the commands

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The string was serialized in update, so it is passed on without parsing.
                String remoteCommand = extras.getString("KeyRemoteCommand");
                if (remoteCommand != null) {
                    Intent serviceIntent = new Intent(context, LightControlService.class);
                    serviceIntent.putExtra("KeyRemoteCommand", remoteCommand);
                    context.startService(serviceIntent);
                }
            }

        } else { // Update request carrying the widget ids

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Other components ask for a refresh by sending the ids under
                // KEY_PRESETS_LIST_IDS. A null or empty array does nothing.
                final int[] appWidgetIds = extras.getIntArray(KEY_PRESETS_LIST_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.update(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
            }
        }
    }

    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            try {
                int appWidgetId = appWidgetIds[i];

                // onListClickIntent - OnClick on item in list
                Intent onListClickIntent = new Intent(context, PresetsListProvider.class);
                // The extra together with data made from the intent's own URI makes each widget's
                // template compare as a different intent. Without it, widgets sharing request code
                // 0 would overwrite each other's PendingIntent.
                onListClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                onListClickIntent.setAction(ACTION_LIST_CLICK);
                onListClickIntent.setData(Uri.parse(onListClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent onListClickPendingIntent = PendingIntent.getBroadcast(context, 0, onListClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Create models
                LcLightState lsOn = new LcLightState(LcLightState.Type.LS_ON_OFF, true);
                LcLightState lsOff = new LcLightState(LcLightState.Type.LS_ON_OFF, false);
                // RC_ALL commands take no group id; they address all lights at once.
                LcRemoteCommand rcOn = new LcRemoteCommand(LcRemoteCommand.CommandType.RC_ALL, lsOn);
                LcRemoteCommand rcOff = new LcRemoteCommand(LcRemoteCommand.CommandType.RC_ALL, lsOff);


                // onSingleClickIntent - OnClick on buttons
                Intent serviceIntentOn = new Intent(context, PresetsListProvider.class);
                serviceIntentOn.setAction(ACTION_SINGLE_CLICK);
                serviceIntentOn.putExtra("KeyRemoteCommand", rcOn.toJSON().toString());
                // Request codes 1 and 2 keep the on and off broadcasts apart. They share action
                // and target and differ only in extras, so with a single code the second
                // getBroadcast would overwrite the first's command and both buttons would send
                // "off".
                PendingIntent pendingIntentOn = PendingIntent.getBroadcast(context, 1, serviceIntentOn, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent serviceIntentOff = new Intent(context, PresetsListProvider.class);
                serviceIntentOff.setAction(ACTION_SINGLE_CLICK);
                serviceIntentOff.putExtra("KeyRemoteCommand", rcOff.toJSON().toString());
                PendingIntent pendingIntentOff = PendingIntent.getBroadcast(context, 2, serviceIntentOff, PendingIntent.FLAG_UPDATE_CURRENT);


                // appWidgetIds[i] is the same value as appWidgetId, so the list adapter is bound
                // to this widget.
                RemoteViews remoteViews = updateWidgetListViewWithService(context, appWidgetIds[i]);

                // onListClickIntent - OnClick on item in list
                remoteViews.setPendingIntentTemplate(R.id.wpl_list_view, onListClickPendingIntent);

                // onSingleClickIntent - OnClick on buttons
                remoteViews.setOnClickPendingIntent(R.id.wpl_button_all_on, pendingIntentOn);
                // The button PendingIntents do not depend on the widget id, so every widget shares
                // the same two.
                remoteViews.setOnClickPendingIntent(R.id.wpl_button_all_off, pendingIntentOff);

                // Replaces the widget's whole view, so the adapter, template and button clicks
                // must all be set on it before this call.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            } catch (Exception ex) {
                SupportLogger.w(TAG, ex);
            }
        }

    }

    private RemoteViews updateWidgetListViewWithService(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_presets_list);

        // Unique data per widget id makes each binding intent compare as distinct, so the host
        // binds a separate factory for each widget instead of reusing one.
        Intent svcIntent = new Intent(context, PresetsListService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Rows come from the factory that PresetsListService returns for this intent.
        remoteViews.setRemoteAdapter(R.id.wpl_list_view, svcIntent);

        // An empty collection is indistinguishable from one with no children views,
        // so the host must be told explicitly which view to display when the list is empty.
        remoteViews.setEmptyView(R.id.wpl_list_view, R.id.wpl_empty_view);

        return remoteViews;
    }
}
