/*
 * Notifies the app's home-screen widgets that their data changed, through AppWidgetManager. Each
 * method looks up the widget ids for one provider and either broadcasts a full update to it or
 * marks one list view's data stale, doing the work on a new background thread and logging any
 * exception as a warning instead of throwing. The threads are not joined or ordered, so calls may
 * complete in any order after the method returns.
 */
package net.valvaren.lightcontrol.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.widgets.groups.WidgetGroupsProvider;
import net.valvaren.lightcontrol.widgets.presets.list.PresetsListProvider;

public class ServiceWidgedManager {
    private static final String TAG = ServiceWidgedManager.class.getSimpleName();

    public void sendAllWidgetsUpdate(final Context context) {
        // Covers the groups full update and the preset list refresh; the groups list data change
        // is not part of it.
        sendWidgetGroupsUpdate(context);
        sendWidgetPresetsListDataChanged(context);
    }

    public void sendWidgetGroupsUpdate(final Context context) {
        Thread widgetNotifierThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppWidgetManager man = AppWidgetManager.getInstance(context);
                    // An empty id array still results in a broadcast.
                    int[] appIds = man.getAppWidgetIds(new ComponentName(context, WidgetGroupsProvider.class));

                    Intent updateIntent = new Intent(context, WidgetGroupsProvider.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // The ids travel under this custom extra key, not
                    // AppWidgetManager.EXTRA_APPWIDGET_IDS.
                    updateIntent.putExtra("key_widget_group_ids", appIds);
                    context.sendBroadcast(updateIntent);
                } catch (Exception ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });

        widgetNotifierThread.start();
    }

    public void sendWidgetGroupsDataChanged(final Context context) {
        // Run for API level 11 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Thread widgetNotifierThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppWidgetManager man = AppWidgetManager.getInstance(context);
                        int[] appIds = man.getAppWidgetIds(new ComponentName(context,
                                WidgetGroupsProvider.class));
                        // Makes each groups widget reload the items behind its list view rather
                        // than rebuilding the whole widget.
                        man.notifyAppWidgetViewDataChanged(appIds, R.id.widget_groups_list_view);
                    } catch (Exception ex) {
                        SupportLogger.w(TAG, ex);
                    }
                }
            });

            widgetNotifierThread.start();
        }
    }

    public void sendWidgetPresetsListDataChanged(final Context context) {
        // Run for API level 11 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Thread widgetNotifierThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppWidgetManager man = AppWidgetManager.getInstance(context);
                        int[] appIds = man.getAppWidgetIds(new ComponentName(context,
                                PresetsListProvider.class));
                        // Same refresh for the list view of the preset list widgets.
                        man.notifyAppWidgetViewDataChanged(appIds, R.id.wpl_list_view);
                    } catch (Exception ex) {
                        SupportLogger.w(TAG, ex);
                    }
                }
            });

            widgetNotifierThread.start();
        }
    }

}
