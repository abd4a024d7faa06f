package net.valvaren.lightcontrol.app.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueConfiguration;

/**
 * DialogBridgeSoftwareUpdate
 * 
 * The class implements new software update dialog for the bridge
 */
public class DialogBridgeSoftwareUpdate implements DialogInterface.OnClickListener, View.OnClickListener
{
	final Context mContext;
	LightControlService mService;
	LightControlSettings mSettings;
	
	TextView mErrorsText;
	
	Button mButtonUpdate;
	Button mButtonPostpone;
	Button mButtonDontAskAgain;
	
	final AlertDialog mDialog;
	
	/**
	 * Constructor - accepts Context of application (just 'this') connection
	 * and initialize a dialog
	 * 
	 * @param pContext Context of application
	 * @param pService the light control service
	 * @param pSettings the application settings
	 */
	public DialogBridgeSoftwareUpdate(Context pContext, LightControlService pService, LightControlSettings pSettings)
	{		
		mContext = pContext;
		mService = pService;
		mSettings = pSettings;
			
		LayoutInflater lInf = LayoutInflater.from(mContext);
		View lDialogView = lInf.inflate(R.layout.dialog_bridge_new_sw_update, null);
		TextView lExplanationText = (TextView)lDialogView.findViewById(R.id.dialog_bridge_new_sw_update_explanation_text);
		mButtonUpdate = (Button)lDialogView.findViewById(R.id.dialog_bridge_new_sw_update_update_button);
		mButtonUpdate.setOnClickListener(this);
		mButtonPostpone = (Button)lDialogView.findViewById(R.id.dialog_bridge_new_sw_update_postpone_button);
		mButtonPostpone.setOnClickListener(this);
		mButtonDontAskAgain = (Button)lDialogView.findViewById(R.id.dialog_bridge_new_sw_update_donot_ask_button);
		mButtonDontAskAgain.setOnClickListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setPositiveButton(pContext.getText(R.string.button_ok_text), this);
		mDialog = builder.create();
		mDialog.setView(lDialogView, 0, 0, 0, 0);
		mDialog.setTitle(pContext.getText(R.string.dialog_bridge_new_sw_update_title_text));
	}
	
	/**
	 * Show the dialog
	 */
	public void show()
	{
		mDialog.show();
	}
	
	/**
	 * Close the dialog
	 */
	public void dismiss()
	{
		mDialog.dismiss();
	}
	
	/**
	 * Show the dialog if enabled in Settings and the bridge reports an available update
	 */
	public void showIfNeeded()
	{
		// The setting is checked first, so the service is not asked for the configuration once the
		// user chose not to be asked again.
		if (mSettings.getBridgeUpdateDialogEnabled() == true)
		{
			HueConfiguration lConfig = mService.getBridgeConfiguration();
			// Only update state 2 shows the dialog; any other value leaves it hidden.
			if (lConfig.getUpdateState() == 2)
			{
				show();
			}
		}
	}
	
	/**
	 * The OK button only closes the dialog, which the framework already does, so no action is
	 * needed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                break;
        }
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.dialog_bridge_new_sw_update_update_button:
				mDialog.dismiss();
				// The dialog is dismissed before the update request starts, so it is not left open
				// while the request runs.
				mService.startBridgeUpdateAsync();
				break;
				
			case R.id.dialog_bridge_new_sw_update_postpone_button:
				mDialog.dismiss();
				break;
				
			case R.id.dialog_bridge_new_sw_update_donot_ask_button:
				mDialog.dismiss();
				// Saving false makes showIfNeeded skip the dialog on all later calls.
				mSettings.setBridgeUpdateDialogEnabled(false);
				break;
		}
	}
	
	/**
	 * Listener for reconnect requests
	 */
	public interface OnReconnectRequest extends EventListener
	{
		/**
		 * Called when a reconnect is requested
		 */
		public void onReconnectRequest();
	}
}
