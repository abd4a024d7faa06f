/*
 * Builds and shows a dialog listing five paid features (more bulbs, alarms, tasks, widgets and
 * extended presets), each with a purchase button and an info button. show() asks the service for
 * each feature's LcFeatureState, enables a purchase button only while its feature is for purchase,
 * and marks the row's icon as purchased or unavailable. The class is itself the click listener for
 * all ten buttons: a purchase click closes the dialog and calls the matching unlock method on the
 * service, and an info click opens a second dialog with that feature's description.
 */
package net.valvaren.lightcontrol.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.service.LightControlService;

public class DialogUnlock implements View.OnClickListener
{
    /**
     * Context used for the dialog builders, the string lookups and the layout inflater.
     */
    Context mContext;
    /**
     * Service that is queried for each feature's state in show() and asked to unlock a feature in
     * onClick().
     */
    LightControlService mService;
    /**
     * Dialog created in show() and kept so that a purchase click in onClick() can dismiss it.
     */
    AlertDialog mDialog;

    /**
     * Constructor
     * @param context
     * @param service
     */
    public DialogUnlock(Context context, LightControlService service)
    {
        mContext = context;
        mService = service;
    }

    /**
     * Show the dialog
     */
    public void show()
    {
        // Create dialog pre-configure the basics
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_unlock_title));
        // A null listener makes the close button just dismiss the dialog with no further action.
        builder.setPositiveButton(mContext.getText(R.string.button_close_text), null);

        // Update the state of the view
        LayoutInflater li = LayoutInflater.from(mContext);
        // Inflated with no parent because the view is attached to the dialog later through
        // setView().
        View view = li.inflate(R.layout.dialog_unlock, null);

        // The dialog is created before any listener is attached, so mDialog is already set by the
        // time a button can be clicked.
        mDialog = builder.create();

        LcFeatureState state;
        Button buttonMoreThan10;
        ImageView iconMoreThan10;

        // More bulbs
        state = mService.getFeatureMoreBulbsState();

        buttonMoreThan10 = (Button)view.findViewById(R.id.dialog_unlock_button_more_bulbs);
        // The purchase button is clickable only in the for-purchase state; purchased, unavailable
        // and any other state leave it disabled.
        buttonMoreThan10.setEnabled(state == LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE);

        iconMoreThan10 = (ImageView)view.findViewById(R.id.dialog_unlock_icon_more_bulbs);
        // Purchased shows a check mark and unavailable shows a not-available icon; any other state
        // keeps whatever image the layout defines.
        if (state == LcFeatureState.LC_FEATURE_STATE_PURCHASED)
            iconMoreThan10.setImageResource(R.drawable.icon_check_mark_1);
        else if (state == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
            iconMoreThan10.setImageResource(R.drawable.icon_temporary_not_available_1);

        buttonMoreThan10.setOnClickListener(this);


        // Alarms
        state = mService.getFeatureAlarmsState();

        // The alarms, tasks, widgets and extended presets rows below follow the same enable and
        // icon rules as the more-bulbs row.
        Button buttonAlarms = (Button)view.findViewById(R.id.dialog_unlock_button_alarms);
        buttonAlarms.setEnabled(state == LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE);

        ImageView iconAlarms = (ImageView)view.findViewById(R.id.dialog_unlock_icon_alarms);
        if (state == LcFeatureState.LC_FEATURE_STATE_PURCHASED)
            iconAlarms.setImageResource(R.drawable.icon_check_mark_1);
        else if (state == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
            iconAlarms.setImageResource(R.drawable.icon_temporary_not_available_1);

        buttonAlarms.setOnClickListener(this);


        // Tasks
        state = mService.getFeatureTasksState();

        Button buttonTasks = (Button)view.findViewById(R.id.dialog_unlock_button_tasks);
        buttonTasks.setEnabled(state == LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE);

        ImageView iconTasks = (ImageView)view.findViewById(R.id.dialog_unlock_icon_tasks);
        if (state == LcFeatureState.LC_FEATURE_STATE_PURCHASED)
            iconTasks.setImageResource(R.drawable.icon_check_mark_1);
        else if (state == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
            iconTasks.setImageResource(R.drawable.icon_temporary_not_available_1);

        buttonTasks.setOnClickListener(this);


        // Widgets
        state = mService.getFeatureWidgetsState();

        Button buttonWidgets = (Button)view.findViewById(R.id.dialog_unlock_button_widgets);
        buttonWidgets.setEnabled(state == LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE);

        ImageView iconWidgets = (ImageView)view.findViewById(R.id.dialog_unlock_icon_widgets);
        if (state == LcFeatureState.LC_FEATURE_STATE_PURCHASED)
            iconWidgets.setImageResource(R.drawable.icon_check_mark_1);
        else if (state == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
            iconWidgets.setImageResource(R.drawable.icon_temporary_not_available_1);

        buttonWidgets.setOnClickListener(this);


        // Extended presets
        state = mService.getFeatureExtendedPresetsState();

        // This row's view ids use the advanced_presets name, and onClick() matches the same ids.
        Button buttonExtendedPresets = (Button)view.findViewById(R.id.dialog_unlock_button_advanced_presets);
        buttonExtendedPresets.setEnabled(state == LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE);

        ImageView iconExtendedPresets = (ImageView)view.findViewById(R.id.dialog_unlock_icon_advanced_presets);
        if (state == LcFeatureState.LC_FEATURE_STATE_PURCHASED)
            iconExtendedPresets.setImageResource(R.drawable.icon_check_mark_1);
        else if (state == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
            iconExtendedPresets.setImageResource(R.drawable.icon_temporary_not_available_1);

        buttonExtendedPresets.setOnClickListener(this);



        // Info buttons
        Button buttonMoreBulbsDescription = (Button)view.findViewById(R.id.dialog_unlock_button_more_bulbs_info);
        // The info buttons are not tied to feature state; their enabled state is left as the
        // layout sets it.
        buttonMoreBulbsDescription.setOnClickListener(this);

        Button buttonAlarmsDescription = (Button)view.findViewById(R.id.dialog_unlock_button_alarms_info);
        buttonAlarmsDescription.setOnClickListener(this);

        Button buttonTasksDescription = (Button)view.findViewById(R.id.dialog_unlock_button_tasks_info);
        buttonTasksDescription.setOnClickListener(this);

        Button buttonWidgetsDescription = (Button)view.findViewById(R.id.dialog_unlock_button_widgets_info);
        buttonWidgetsDescription.setOnClickListener(this);

        Button buttonExtendedPresetsDescription = (Button)view.findViewById(R.id.dialog_unlock_button_advanced_presets_info);
        buttonExtendedPresetsDescription.setOnClickListener(this);


        // Show the dialog
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * Open a new dialog showing the given text
     * @param text
     */
    private void showAboutFeatureText(String text)
    {
        // Builds a separate dialog that opens on top of the unlock dialog and closes with its OK
        // button, while the unlock dialog stays open behind it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_unlock_feature_info_dialog_title);
        builder.setMessage(text);
        builder.setPositiveButton(mContext.getText(R.string.button_ok_text), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handle click event on buttons
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Each id maps either to an info action or to a purchase action; ids not listed reach the
        // default branch and do nothing.
        switch (v.getId())
        {
            case R.id.dialog_unlock_button_more_bulbs_info:
                // Info clicks leave the unlock dialog open and show the feature's description over
                // it.
                showAboutFeatureText(mContext.getText(R.string.dialog_unlock_but_more_bulbs_info).toString());
                break;

            case R.id.dialog_unlock_button_more_bulbs:
                // The dialog is dismissed before the unlock call, so it is already closed when the
                // service starts the unlock.
                mDialog.dismiss();
                mService.unlockMoreBulbs();
                break;

            case R.id.dialog_unlock_button_alarms_info:
                showAboutFeatureText(mContext.getText(R.string.dialog_unlock_but_alarms_info).toString());
                break;

            case R.id.dialog_unlock_button_alarms:
                mDialog.dismiss();
                mService.unlockAlarms();
                break;

            case R.id.dialog_unlock_button_tasks_info:
                showAboutFeatureText(mContext.getText(R.string.dialog_unlock_but_tasks_info).toString());
                break;

            case R.id.dialog_unlock_button_tasks:
                mDialog.dismiss();
                mService.unlockTasks();
                break;

            case R.id.dialog_unlock_button_widgets_info:
                showAboutFeatureText(mContext.getText(R.string.dialog_unlock_but_widgets_info).toString());
                break;

            case R.id.dialog_unlock_button_widgets:
                mDialog.dismiss();
                mService.unlockWidgets();
                break;

            case R.id.dialog_unlock_button_advanced_presets_info:
                showAboutFeatureText(mContext.getText(R.string.dialog_unlock_but_advanced_presets_info).toString());
                break;

            case R.id.dialog_unlock_button_advanced_presets:
                mDialog.dismiss();
                mService.unlockExtendedPresets();
                break;

            default:
                break;
        }

    }
}
