/*
 * Adapter that produces one row per stored preset for the presets widget list. The constructor
 * copies the presets it is given, and onDataSetChanged replaces them with a fresh load from file
 * sorted by PresetComparatorName. getCount and getViewAt read that same list. Each row gets a
 * fill-in intent carrying its preset id, which the host merges into the provider's click template,
 * so a row tap reaches PresetsListProvider as ACTION_LIST_CLICK.
 */
package net.valvaren.lightcontrol.widgets.presets.list;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.comparators.PresetComparatorName;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.ServiceFileManager;

public class PresetsListViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = PresetsListViewsFactory.class.getSimpleName();

    private final ArrayList<LcPreset> mElements;

    private final Context mContext;

    private final int mAppWidgetId;

    private final RemoteViews mLoadingView;

    public PresetsListViewsFactory(Context context, Intent intent, ArrayList<LcPreset> presets) {
        mContext = context;
        // Copying into a new list keeps the clear in onDataSetChanged from emptying the caller's
        // list.
        mElements = new ArrayList<>();
        mElements.addAll(presets);

        mAppWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Same row layout with no content, shown by the host while real rows load.
        mLoadingView = new RemoteViews(mContext.getPackageName(), R.layout.row_icon_text_icon_icon);
        // The widget's process may not have run the main screen, which initializes the icons too
        IconManager.initialize();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        ServiceFileManager mFileManager = new ServiceFileManager(mContext);
        // Clearing before adding makes a reload replace the list; otherwise presets would be
        // duplicated on each refresh.
        mElements.clear();
        mElements.addAll(mFileManager.loadPresetsFromFile().getArrayList());
        Collections.sort(mElements, new PresetComparatorName(false));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return mElements.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView;
        remoteView = new RemoteViews(mContext.getPackageName(), R.layout.row_icon_text_icon_icon);

        // A position past the end, e.g. after the list shrank between getCount and this call,
        // yields an empty row instead of an IndexOutOfBoundsException.
        if (position < mElements.size()) {
            LcPreset preset = mElements.get(position);

            Intent presetIntent = new Intent();
            // Only the preset id is set here. The action and target come from the provider's
            // template when the host merges the two.
            presetIntent.putExtra(PresetsListProvider.KEY_ACTION_PRESET_ID, preset.getId());

            remoteView.setImageViewResource(R.id.ritii_left_icon, IconManager.getPresetIconByIndex(preset.getIconIndex()));
            remoteView.setOnClickFillInIntent(R.id.ritii_linear_layout, presetIntent);
            remoteView.setTextViewText(R.id.ritii_text, preset.getName());

            // Both right icons are set to the empty drawable so no image is left in those slots.
            remoteView.setImageViewResource(R.id.ritii_right_icon_one, R.drawable.icon_empty);
            remoteView.setImageViewResource(R.id.ritii_right_icon_two, R.drawable.icon_empty);
        }

        return remoteView;
    }

    public static PendingIntent buildButtonPendingIntent(Context context, LcPreset preset) {
        Intent intent = new Intent();
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public RemoteViews getLoadingView() {
        return mLoadingView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the single row layout used in getViewAt and getLoadingView.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
