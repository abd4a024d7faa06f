/*
 * Shows a dialog with the bridge configuration, which it fetches from the service in the
 * background. The constructor registers this object as the service's configuration listener,
 * requests the configuration and starts a 200 ms polling timer. The callback only stores a
 * received configuration in mConfig. Timer ticks reach the handler, which copies the stored
 * configuration into the text views and stops polling. On failure a toast is shown and the timer
 * stops; dismissing the dialog also stops the timer.
 */
package net.valvaren.lightcontrol.app.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.date.DateManager;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnConfigurationEvent;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;

/**
 * DialogBridgeConfiguration
 * The class implements the dialog that displays bridge configuration information
 */
public class DialogBridgeConfiguration  implements DialogInterface.OnClickListener, OnConfigurationEvent
{
	Context mContext;
	LightControlService mService;
	
	TextView mTvUtc;
	TextView mTvName;
	TextView mTvUpdateState;
	TextView mTvUrl;
	TextView mTvText;
	TextView mTvNotify;
	TextView mTvSwVersion;
	TextView mTvApiVersion;
	TextView mTvProxyAddress;
	TextView mTvProxyPort;
	TextView mTvMac;
	TextView mTvLinkButton;
	TextView mTvIpAddress;
	TextView mTvNetMask;
	TextView mTvGateway;
	TextView mTvDhcp;
	
	/**
	 * Built once in the constructor, so show and dismiss always act on the same dialog.
	 */
	final AlertDialog mDialog;
	
	/**
	 * The timer used for periodically checking
	 * whether the configuration has been received.
	 */
	Timer mTimer;
	
	/**
	 * The handler called by the timer; displays the configuration once it is received
	 */
	public Handler mHandler = new Handler() 
	{
	    // The message code is ignored; every tick does the same check.
	    public void handleMessage(Message msg) 
	    {
	    	// Until the callback stores a configuration, each tick does nothing.
	    	if (mConfig != null)
	    	{
	    		displayConfiguration(mConfig);
	    		// Clearing the field turns ticks that were already queued before the cancel into
	    		// no-ops, so the views are not filled a second time.
	    		mConfig = null;
	    		// Polling ends after a receive; a failure and closing the dialog end it as well.
	    		stopTimer();
	    	}
	    }
	};
	
	/**
	 * Shared between the listener callback and the handler; null means no configuration is waiting
	 * to be displayed.
	 */
	HueConfiguration mConfig;
	
	/**
	 * Constructor - accepts Context of application (just 'this') connection
	 * and initialize a dialog
	 * 
	 * @param pContext Context of application
	 * @param pService the light control service
	 */
	public DialogBridgeConfiguration(Context pContext, LightControlService pService)
	{		
		mContext = pContext;
		mService = pService;
		
		// If the configuration arrives before startTimer runs, it stays here and is displayed on
		// the first tick.
		mConfig = null;
			
		LayoutInflater lInf = LayoutInflater.from(mContext);
		View lDialogView = lInf.inflate(R.layout.dialog_show_bridge_configuration, null);
		
		mTvUtc = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_utc);
		mTvName = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_name);
		mTvUpdateState = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_update_state);
		mTvUrl = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_url);
		mTvText = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_text);
		mTvNotify = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_notify);
		mTvSwVersion = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_sw_version);
		mTvApiVersion = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_api_version);
		mTvProxyAddress = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_proxy_address);
		mTvProxyPort = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_proxy_port);
		mTvMac = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_mac);
		mTvLinkButton = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_link_button);
		mTvIpAddress = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_ip_address);
		mTvNetMask = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_net_mask);
		mTvGateway = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_gateway);
		mTvDhcp = (TextView)lDialogView.findViewById(R.id.dlg_bridge_config_text_dhcp);
		
		// The listener must be registered before the request is sent, or an early reply could be
		// missed.
		mService.setOnConfigurationEventListener(this);
		mService.getBridgeConfigurationAsync();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		// The only button registered; onClick below handles it by dismissing.
		builder.setNegativeButton(pContext.getText(R.string.button_ok_text), this);
		mDialog = builder.create();
		// Zero spacing on all four sides places the inflated layout directly against the dialog
		// edges.
		mDialog.setView(lDialogView, 0, 0, 0, 0);
		mDialog.setTitle(pContext.getText(R.string.dlg_bridge_config_title));
		// Every way of closing the dialog, including back or an outside touch, goes through here
		// and ends polling.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				stopTimer();
			}
		});
		
		startTimer();
	}
	
	/**
	 * Start the timer used for polling the received configuration
	 */
	protected final void startTimer()
	{
		// Cancelling any earlier timer first keeps at most one timer sending ticks.
		stopTimer();
		
		mTimer = new Timer();
		// Scheduled with no initial delay and a 200 ms period, so a configuration that has already
		// been stored appears almost at once.
		mTimer.scheduleAtFixedRate(new TimerTask() 
		{
			@Override
			public void run() 
			{
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 200);
	}

	/**
	 * Stop the timer used for polling the received configuration
	 */
	protected void stopTimer() 
	{
		if (mTimer != null)
		{
			// Cancel discards future runs of the timer, but messages it already sent to the
			// handler are still delivered.
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Display the configuration
	 * 
	 * @param pConfig the configuration to display
	 */
	void displayConfiguration(HueConfiguration pConfig)
	{
		// Each line is the localized label, a colon and the value. For example, label "Name" and
		// value "Kitchen" give "Name: Kitchen". The UTC time is converted to local time first.
		mTvUtc.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_utc), DateManager.convertUtcToLocal(pConfig.getUtc())));
		mTvName.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_name), pConfig.getName()));
		// %d requires an integral value; a value of any other type would make String.format throw.
		mTvUpdateState.setText(String.format("%s: %d", mContext.getText(R.string.dlg_bridge_config_text_update_state), pConfig.getUpdateState()));
		mTvUrl.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_update_url), pConfig.getUrl()));
		mTvText.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_update_text), pConfig.getText()));
		// Boolean flags are shown as the literal strings "true" or "false".
		mTvNotify.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_update_notify), Boolean.valueOf(pConfig.getNotify()).toString()));
		mTvSwVersion.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_sw_version), pConfig.getSwVersion()));
		mTvApiVersion.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_api_version), pConfig.getApiVersion()));
		mTvProxyAddress.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_proxy_address), pConfig.getProxyAddress()));
		mTvProxyPort.setText(String.format("%s: %d", mContext.getText(R.string.dlg_bridge_config_text_proxy_port), pConfig.getProxyPort()));
		mTvMac.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_mac), pConfig.getMac()));
		mTvLinkButton.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_link_button), Boolean.valueOf(pConfig.getLinkButton()).toString()));
		mTvIpAddress.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_ip_address), pConfig.getIpAddress()));
		mTvNetMask.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_net_mask), pConfig.getNetMask()));
		mTvGateway.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_gateway), pConfig.getGateway()));
		mTvDhcp.setText(String.format("%s: %s", mContext.getText(R.string.dlg_bridge_config_text_dhcp), Boolean.valueOf(pConfig.getDhcp()).toString()));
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
		// Dismissing triggers the dismiss listener, which stops the timer.
		mDialog.dismiss();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        switch (which)
        {
            // Other button codes are ignored.
            case DialogInterface.BUTTON_NEGATIVE:
            	dismiss();
                break;
        }
	}

	@Override
	public void onConfigurationReceived(boolean pSuccess, HueConfiguration pConfig, PhaException pException) 
	{		
		// Runs on whichever thread the service reports on, so it only stores the result, which the
		// handler displays on its next tick, or posts the failure to the handler.
		if (pSuccess == true)
		{
			mConfig = pConfig;
		}
		else
		{
			// The text is built before posting, so the runnable captures a final string. The
			// exception's toString gives its class name and message.
			final String lText = "Error reading the configuration: " + pException.toString();
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// Posted so that stopping the timer and showing the toast happen on the
					// handler's thread, in order with the tick messages.
					stopTimer();
					Toast.makeText(mContext, lText, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
