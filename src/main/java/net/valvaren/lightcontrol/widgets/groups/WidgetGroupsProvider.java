/*
 * Drives the groups widget. update gives each widget a list backed by WidgetGroupsService, a
 * pending intent template for row buttons, and all-on and all-off buttons; all of these broadcast
 * back to this provider. onReceive turns a row tap into a group on/off command, passes a button's
 * prebuilt all-lights command through unchanged, and starts LightControlService with the command
 * as JSON under "KeyRemoteCommand". Any other broadcast carrying a non-empty int array under
 * KEY_WIDGET_GROUP_IDS refreshes those widgets.
 */
package net.valvaren.lightcontrol.widgets.groups;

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
import net.valvaren.lightcontrol.common.types.LcLightState.Type;
import net.valvaren.lightcontrol.common.types.LcRemoteCommand;
import net.valvaren.lightcontrol.common.types.LcRemoteCommand.CommandType;
import net.valvaren.lightcontrol.service.LightControlService;

public class WidgetGroupsProvider extends AppWidgetProvider {

	private static final String TAG = WidgetGroupsProvider.class.getSimpleName();
	
    public static final String WIDGET_GROUP_CLASS_ID = "WidgetGroupsProviderId";

    // Actions
    public static final String WIDGET_GROUP_ACTION_UPDATE = "net.valvaren.lightcontrol.widgets.groups.actions.UPDATE";
    public static final String WIDGET_GROUP_ACTION_LIST_CLICK = "net.valvaren.lightcontrol.widgets.groups.actions.LIST_CLICK";

    // Keys
    public static final String KEY_WIDGET_GROUP_DATA = "key_widget_group_data";
    /**
     * Extra read in the last branch of onReceive: the ids of the widgets to refresh.
     */
    public static final String KEY_WIDGET_GROUP_IDS = "key_widget_group_ids";

    // Request code for PendingIntent requests
    private static final int REQUEST_CODE_GROUP = 0;
    /**
     * Separate request codes keep the all-on and all-off PendingIntents apart: their intents share
     * component and action and differ only in extras, which PendingIntent matching ignores, so
     * with one code FLAG_UPDATE_CURRENT would merge them into one carrying the last command.
     */
    private static final int REQUEST_CODE_ALL_ON = 1;
    private static final int REQUEST_CODE_ALL_OFF = 2;
    
    Context mContext;
    
	public static final String ACTION_ON = "WidgetGroupsActionOn";
	public static final String ACTION_OFF = "WidgetGroupsActionOff";
    public static final String ACTION_LIST_CLICK = "WidgetGroupsActionListClick";
    public static final String ACTION_SINGLE_CLICK = "WidgetGroupsActionSingleClick";
    
    public static final String KEY_ACTION_ON_OFF = "WidgetGroupsKeyActionOnOff";
    public static final String KEY_ACTION_GROUP_INDEX = "WidgetGroupsKeyActionGroupIndex";

    /**
     * Hold the tapped group's on/off flag and index, read and used within one onReceive call.
     */
    boolean mAction;
    int mGroupIndex;
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		update(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass routes the standard widget broadcasts, such as update, to onUpdate; such
		// broadcasts then also reach the last branch below, which ignores them unless they carry
		// KEY_WIDGET_GROUP_IDS.
		super.onReceive(context, intent);
		
		String action = intent.getAction();
        if (WidgetGroupsProvider.ACTION_LIST_CLICK.equals(action)) {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null) {
        		// Missing extras read as index 0 and false; a tap on a row's first right icon for
        		// group 2 arrives as index 2, false, and becomes an off command for group 2.
        		mGroupIndex = bundle.getInt(KEY_ACTION_GROUP_INDEX);
        		mAction = bundle.getBoolean(KEY_ACTION_ON_OFF);
        		
        		// Prepare RemoteCommand
        		LcLightState ls = new LcLightState(Type.LS_ON_OFF, mAction);
        		LcRemoteCommand rm = new LcRemoteCommand(CommandType.RC_GROUP, ls, mGroupIndex);
        		
        		// Start service
        		Intent serviceIntent =new Intent(context, LightControlService.class);
        		// The all-lights path in the next branch uses the same extra key, so both paths
        		// hand the service the command under one key.
        		serviceIntent.putExtra("KeyRemoteCommand", rm.toJSON().toString());
        		context.startService(serviceIntent);        		
        	}
        } else if (WidgetGroupsProvider.ACTION_SINGLE_CLICK.equals(action)) {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null) {
        		String remoteCommand = bundle.getString("KeyRemoteCommand");
        		// An intent without the command starts nothing.
        		if (remoteCommand != null) {

            		// Start service
            		Intent serviceIntent =new Intent(context, LightControlService.class);
            		serviceIntent.putExtra("KeyRemoteCommand", remoteCommand);
            		context.startService(serviceIntent);        		
        		}
        	}
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(KEY_WIDGET_GROUP_IDS);
                // A null or empty id array refreshes nothing.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    update(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
            }
        }
	}
	
	public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
		for (int i = 0; i < N; ++i) {
			// Each widget has its own try, so an exception for one is logged and the loop goes on
			// to the rest.
			try {
				int appWidgetId = appWidgetIds[i];

                /*
                 * Remote view PendingIntent template for the list item
                 */
                Intent onListClickIntent = new Intent(context, WidgetGroupsProvider.class);
                onListClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                onListClickIntent.setAction(WidgetGroupsProvider.ACTION_LIST_CLICK);
                // Setting the intent's own URI as its data makes each widget's intent distinct,
                // because intent matching compares data but not extras; without it every widget
                // would share the request-code-0 PendingIntent and FLAG_UPDATE_CURRENT would
                // overwrite its widget id.
                onListClickIntent.setData(Uri.parse(onListClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
                // Template for the list: each row button's fill-in intent adds the group index and
                // on/off flag when tapped.
                PendingIntent onListClickPendingIntent = PendingIntent.getBroadcast(context, 0, onListClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                /*
                 * Build PendingIntents for buttons
                 */
                // Build Remote Commands
                LcLightState lsOn = new LcLightState(Type.LS_ON_OFF, true);
                LcLightState lsOff = new LcLightState(Type.LS_ON_OFF, false);
                // RC_ALL commands take no group index; they are built and serialized again for
                // every widget on each update.
                LcRemoteCommand rcOn = new LcRemoteCommand(CommandType.RC_ALL, lsOn);
                LcRemoteCommand rcOff = new LcRemoteCommand(CommandType.RC_ALL, lsOff);
                
        		// Build pending intent
                Intent serviceIntentOn =new Intent(context, WidgetGroupsProvider.class);
                // The button intents target this provider rather than the service, so the tap
                // comes back through the ACTION_SINGLE_CLICK branch of onReceive.
                serviceIntentOn.setAction(WidgetGroupsProvider.ACTION_SINGLE_CLICK);
                serviceIntentOn.putExtra("KeyRemoteCommand", rcOn.toJSON().toString());
                PendingIntent pendingIntentOn = PendingIntent.getBroadcast(context, REQUEST_CODE_ALL_ON, serviceIntentOn, PendingIntent.FLAG_UPDATE_CURRENT);

                // Build pending intent
                Intent serviceIntentOff =new Intent(context, WidgetGroupsProvider.class);
                serviceIntentOff.setAction(WidgetGroupsProvider.ACTION_SINGLE_CLICK);
                serviceIntentOff.putExtra("KeyRemoteCommand", rcOff.toJSON().toString());
                PendingIntent pendingIntentOff = PendingIntent.getBroadcast(context, REQUEST_CODE_ALL_OFF, serviceIntentOff, PendingIntent.FLAG_UPDATE_CURRENT);
                
                
                /*
                 * Update RemoteViews
                 */
                // Update list view
				RemoteViews views = updateWidgetListViewWithService(context, appWidgetIds[i]);
                
                // Set Pending intent template for the list item
                views.setPendingIntentTemplate(R.id.widget_groups_list_view, onListClickPendingIntent);
                
                // Set Pending Intent for the buttons
                views.setOnClickPendingIntent(R.id.widget_groups_button_all_on, pendingIntentOn);
                views.setOnClickPendingIntent(R.id.widget_groups_button_all_off, pendingIntentOff);
                
				// Pushes the finished views for this widget only.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} catch (Exception ex) {
				SupportLogger.w(TAG, ex);
			}
		}
	}
	
	/**
	 * Builds the widget layout and points its list at WidgetGroupsService; the data URI made from
	 * the intent, which includes the widget id, gives each widget its own entry, since the service
	 * keys factories by intent match and extras alone do not count.
	 */
	private RemoteViews updateWidgetListViewWithService(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_groups);

        //here we setup the intent which points to the WidgetGroupsService which will populate the widget data
        Intent svcIntent = new Intent(context, WidgetGroupsService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The list's rows come from the factory that WidgetGroupsService returns for this intent.
        remoteViews.setRemoteAdapter(R.id.widget_groups_list_view, svcIntent);

        //The empty view is displayed when the collection has no items. 
        //It should be a sibling of the collection view    	
        remoteViews.setEmptyView(R.id.widget_groups_list_view, R.id.widget_groups_empty_view);

        return remoteViews;
    }
}
