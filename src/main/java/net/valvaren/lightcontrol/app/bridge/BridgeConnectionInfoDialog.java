/*
 * Builds a dialog that describes the bridge connection, using a LightControlService and
 * LightControlSettings supplied by the caller. It shows the active address, radio buttons for the
 * local and remote addresses, optional error text, a bridge-info button and, in one update state,
 * a bridge-update button. All of the content is computed once in the constructor, which calls the
 * service directly, so the service must already be bound. The one instance listens to the dialog
 * buttons, the radio buttons, the checkbox and the view buttons, and tells them apart by button
 * code or view id.
 */
package net.valvaren.lightcontrol.app.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;

public class BridgeConnectionInfoDialog implements DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    final Context mContext;
    final AlertDialog mDialog;
    OnReconnectRequest mListener;
    LightControlService mService;
    LightControlSettings mSettings;
    TextView mErrorsText;
    Button mButtonGetBridgeInfo;
    Button mButtonUpdateBridge;
    /**
     * The "address:port" strings are built once; onCheckedChanged compares them to decide whether
     * a radio change should switch connections.
     */
    String mActiveConnection, mLocalConection, mRemoteConection, mErrorMessage;

    /**
     * Called when the Reconnect button is pressed; a null listener is allowed and skipped.
     */
    public interface OnReconnectRequest extends EventListener {
        void onReconnectRequest();
    }

    public BridgeConnectionInfoDialog(Context context, OnReconnectRequest listener,
            LightControlService service, LightControlSettings settings) {
        /* Sets class parameters */
        mContext = context;
        mListener = listener;
        mService = service;
        mSettings = settings;

        TextView mInfoText, mInfoSettings;
        RadioButton mLocal, mRemote;

        /* Create custom view */
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.dialog_connection_info, null);
        mInfoText = (TextView) customView.findViewById(R.id.dialog_bridge_con_info_text);
        mInfoSettings = (TextView) customView.findViewById(R.id.dialog_bridge_con_info_con_settings);

        /* Radio buttons for local and remote connection selection */
        mLocal = (RadioButton) customView.findViewById(R.id.dialog_bridge_con_info_rb_local);
        mRemote = (RadioButton) customView.findViewById(R.id.dialog_bridge_con_info_rb_remote);

        /* Checkbox that shows or hides error information */
        CheckBox mShowErrors = (CheckBox) customView.findViewById(R.id.dialog_bridge_con_info_cb_show_errors);

        /* Prepare error view */
        mErrorsText = (TextView) customView.findViewById(R.id.dialog_bridge_con_info_errors_text);

        //Bridge information button
        mButtonGetBridgeInfo = (Button) customView.findViewById(R.id.dialog_bridge_con_info_get_bridge_config_but);
        mButtonGetBridgeInfo.setOnClickListener(this);

        // Update button is only shown when the bridge reports update state 2
        mButtonUpdateBridge = (Button) customView.findViewById(R.id.dialog_bridge_con_info_bridge_update_but);
        if(2 == mService.getBridgeConfiguration().getUpdateState()) {
            mButtonUpdateBridge.setOnClickListener(this);
        } else {
            mButtonUpdateBridge.setVisibility(View.GONE);
        }

        /* Prepare checkbox for errors information */
        if(mSettings.getConnectionInfoDlgEnableErrors()) {
            if(settings.getConnectionInfoDlgShowErrors()) {
                mShowErrors.setChecked(true);
                mErrorsText.setVisibility(View.VISIBLE);
            } else {
                mShowErrors.setChecked(false);
                mErrorsText.setVisibility(View.GONE);
            }

            /* Disable changing for this checkbox if device is connected to bridge */
            if(mService.isBridgeConnected()) {
                // While connected, the error checkbox is forced off and locked. The listener is
                // attached only afterwards, so the saved choice is kept for the next time.
                mShowErrors.setChecked(false);
                mShowErrors.setEnabled(false);
            }
        } else {
            mShowErrors.setVisibility(View.GONE);
            mErrorsText.setVisibility(View.GONE);
        }
        // From here on, each change the user makes to the checkbox rewrites the saved show-errors
        // setting.
        mShowErrors.setOnCheckedChangeListener(this);

        /* Create dialog box */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The negative button is the Reconnect action; OK only closes the dialog.
        builder.setNegativeButton(context.getText(R.string.dialog_bridge_con_info_but_recon_text), this);
        builder.setPositiveButton(context.getText(R.string.button_ok_text), this);
        mDialog = builder.create();

        /* Apply custorm view to dialog box */
        mDialog.setView(customView, 0, 0, 0, 0);

        //Set default title
        mDialog.setTitle(context.getText(R.string.dialog_bridge_con_info_title));

        String connection;
        mActiveConnection = String.format("%s:%s", service.getConnectionAddress(), service.getConnectionPort());
        // The local entry always uses port 80, so the local radio matches the active connection
        // only when the active port is 80.
        mLocalConection = String.format("%s:%s", service.getActiveBridgeLocalAddress(), "80");
        mRemoteConection = String.format("%s:%s", service.getActiveBridgeRemoteAddress(), service.getActiveBridgeRemotePort());

        //Set selected radio button
        if (mActiveConnection.equals(mLocalConection)) {
            mLocal.setChecked(true);
        } else if (mActiveConnection.equals(mRemoteConection)) {
            mRemote.setChecked(true);
        }

        //Prepare information text
        if (service.isBridgeConnected()) {
            connection = String.format("%s %s",context.getText(R.string.dialog_connection_info_connected_to), mActiveConnection);
            mErrorMessage = service.getLastLightsResolveErrorMessage();
            mErrorMessage = "";
        } else {
            connection = "Not connected!";
            String errorMessage = mService.getLastConnectionErrorMessage();
            // The saved error text is put under a heading, with CRLF line breaks.
            mErrorMessage = String.format("Error message:\r\n%s", errorMessage);
        }

        mInfoText.setText(connection);

        //Set error information only when it's allowed
        if(settings.getConnectionInfoDlgEnableErrors() && settings.getConnectionInfoDlgShowErrors()) {
            mErrorsText.setText(mErrorMessage);
        }

        //Enable and disable radio buttons
        boolean radioButtonsEnableState = false;
        // Only connection types 2 and 3 let the user choose local or remote; for any other type
        // both radios are disabled.
        if (2 == settings.getConnectionType() || 3 == settings.getConnectionType()) {
            radioButtonsEnableState = true;
        }

        mLocal.setEnabled(radioButtonsEnableState);
        mRemote.setEnabled(radioButtonsEnableState);

        //Set default radio button description
        mLocal.setText(mLocalConection);
        mRemote.setText(mRemoteConection);

        //Set settings text
        String settingsText = String.format("%s %s", "Connection type:", settings.getConnectionTypeText());
        mInfoSettings.setText(settingsText);

        //Set radio button listeners
        mLocal.setOnCheckedChangeListener(this);
        mRemote.setOnCheckedChangeListener(this);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button falls through to the default case and does nothing beyond the dialog
        // closing.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if(mListener != null) {
                    mListener.onReconnectRequest();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.dialog_bridge_con_info_rb_local:
                // Both radios report changes. Only a radio that becomes checked and names a
                // connection other than the active one forces a switch.
                if (isChecked && !mActiveConnection.equals(mLocalConection)) {
                    mService.forceLocalConnection();
                    // Closed after the switch because the dialog's connection text would no longer
                    // match.
                    dismiss();
                }

                break;
            case R.id.dialog_bridge_con_info_rb_remote:
                if (isChecked && !mActiveConnection.equals(mRemoteConection)) {
                    mService.forceRemoteConnection();
                    dismiss();
                }
                break;
            case R.id.dialog_bridge_con_info_cb_show_errors:
                if (isChecked) {
                    mErrorsText.setText(mErrorMessage);
                    mErrorsText.setVisibility(View.VISIBLE);
                } else {
                    mErrorsText.setVisibility(View.GONE);
                    mErrorsText.setText("");
                }

                //Save this setting in the application
                mSettings.setConnectionInfoDlgShowErrors(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.dialog_bridge_con_info_get_bridge_config_but) {
            // Opens a second dialog on top; this one stays open.
            DialogBridgeConfiguration dialog = new DialogBridgeConfiguration(mContext, mService);
            dialog.show();
        } else if(id == R.id.dialog_bridge_con_info_bridge_update_but) {
            // The update starts in the background and this dialog stays open.
            mService.startBridgeUpdateAsync();
        }
    }
}
