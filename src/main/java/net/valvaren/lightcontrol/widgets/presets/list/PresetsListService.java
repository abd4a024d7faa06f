/*
 * Supplies the list adapter for the presets widget. Each bind loads the presets from file through
 * ServiceFileManager and passes them, along with the binding intent, to a new
 * PresetsListViewsFactory, which reads the widget id from that intent itself.
 */
package net.valvaren.lightcontrol.widgets.presets.list;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.ServiceFileManager;

public class PresetsListService extends RemoteViewsService {
    private static final String TAG = PresetsListService.class.getSimpleName();

    public PresetsListService() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        ServiceFileManager fileManager = new ServiceFileManager(getApplicationContext());
        // This first load is unsorted. The factory reloads and sorts whenever onDataSetChanged
        // runs.
        ArrayList<LcPreset> elements = fileManager.loadPresetsFromFile().getArrayList();

        return new PresetsListViewsFactory(getApplicationContext(), intent, elements);
    }
}
