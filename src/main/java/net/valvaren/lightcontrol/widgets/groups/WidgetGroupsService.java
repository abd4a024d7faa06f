/*
 * Supplies the groups widget list: each factory request reads the groups from file through
 * ServiceFileManager and passes them, with the request intent, to a new ArrayListViewsFactory.
 */
package net.valvaren.lightcontrol.widgets.groups;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import net.valvaren.lightcontrol.service.ServiceFileManager;
import net.valvaren.philips.hue.common.types.HueGroup;

public class WidgetGroupsService extends RemoteViewsService 
{
	private static final String TAG = WidgetGroupsService.class.getSimpleName();

    @Override 
    public void onCreate() {  }

    @Override
    public void onDestroy() {  }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) 
    {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        
        ServiceFileManager fileManager = new ServiceFileManager(getApplicationContext());
        // These groups fill the rows only until the factory's onDataSetChanged reads the file
        // again.
        ArrayList<HueGroup> elements = fileManager.loadGroupsFromFile().getArrayList();
        
        return new ArrayListViewsFactory(getApplicationContext(), intent, elements);
    }
}
