/*
 * Supplies the rows of the groups widget list. The constructor copies the initial group list, and
 * onDataSetChanged replaces it with groups read again from file and sorted with
 * HueGroupComparatorName. Each row shows the group's on or off icon, its name and two buttons
 * whose fill-in intents carry the group index and an on/off flag; these extras merge into the
 * list's pending intent template set by WidgetGroupsProvider, so a button tap broadcasts
 * ACTION_LIST_CLICK back to the provider.
 */
package net.valvaren.lightcontrol.widgets.groups;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.comparators.HueGroupComparatorName;
import net.valvaren.lightcontrol.service.ServiceFileManager;
import net.valvaren.philips.hue.common.types.HueGroup;

public class ArrayListViewsFactory implements RemoteViewsService.RemoteViewsFactory 
{
	private static final String TAG = ArrayListViewsFactory.class.getSimpleName();

    private final Context mContext;
    private final int mAppWidgetId;
    private final RemoteViews mLoadingView;
    private final ArrayList<HueGroup> mElements;

    public ArrayListViewsFactory(Context context, Intent intent, ArrayList<HueGroup> elements) {
        mContext = context;
        // Copies the given groups so later changes to the caller's list do not reach the rows.
        mElements = new ArrayList<HueGroup>();
        mElements.addAll(elements);
        
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        
        //create a simple loading view
        mLoadingView = new RemoteViews(mContext.getPackageName(), R.layout.row_icon_text_icon_icon);
    }


    @Override
    public void onCreate() { }

    @Override
    public void onDataSetChanged() {
        //in here the data points your factory is going to display
    	ServiceFileManager mFileManager = new ServiceFileManager(mContext);
    	// Clear before addAll so a refresh replaces rather than appends the groups.
    	mElements.clear();
    	mElements.addAll(mFileManager.loadGroupsFromFile().getArrayList());
    	Collections.sort(mElements, new HueGroupComparatorName(false));
    }

    @Override
    public void onDestroy() { }

    @Override
    public int getCount() { return mElements.size(); }


    @Override
    public long getItemId(int position) { return position; }

    @Override
    public RemoteViews getViewAt(int position) {
        //this method handles the rendering of each item from the data array one by one given the specified position

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.row_icon_text_icon_icon);

        // A position past the end, for example after a refresh shrank the list, gets the bare row
        // layout instead of throwing.
        if (position < mElements.size()) {
        	HueGroup group = mElements.get(position);
        	
        	Intent fillInIntentOn = new Intent();
        	fillInIntentOn.putExtra(WidgetGroupsProvider.KEY_ACTION_GROUP_INDEX, group.getIndex());
        	// The two intents differ only in the on/off flag; both carry the same group index.
        	fillInIntentOn.putExtra(WidgetGroupsProvider.KEY_ACTION_ON_OFF, true);
            Intent fillInIntentOff = new Intent();
            fillInIntentOff.putExtra(WidgetGroupsProvider.KEY_ACTION_GROUP_INDEX, group.getIndex());
            fillInIntentOff.putExtra(WidgetGroupsProvider.KEY_ACTION_ON_OFF, false);
        	
            rv.setImageViewResource(R.id.ritii_left_icon, 
        			group.getOn() ? R.drawable.icon_philips_hue_bulbs_group_on : R.drawable.icon_philips_hue_bulbs_group_off);
            rv.setTextViewText(R.id.ritii_text, group.getName());
            rv.setImageViewResource(R.id.ritii_right_icon_one, R.drawable.icon_power_off);
            rv.setImageViewResource(R.id.ritii_right_icon_two, R.drawable.icon_power_on);

            // Right icon one sends false and icon two sends true: tapping icon one on the row of
            // group index 3 broadcasts index 3 with off.
            rv.setOnClickFillInIntent(R.id.ritii_right_icon_one, fillInIntentOff);
            rv.setOnClickFillInIntent(R.id.ritii_right_icon_two, fillInIntentOn);
        }

        return rv;
    }

    public static PendingIntent buildButtonPendingIntent(Context context, HueGroup group) {

        Intent intent = new Intent();
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The loading placeholder is the row layout with nothing filled in.
     */
    @Override
    public RemoteViews getLoadingView() { return mLoadingView; }

    /**
     * All rows use one layout, hence one view type.
     */
    @Override
    public int getViewTypeCount() { return 1; }

    @Override
    public boolean hasStableIds() { return true; }
}
