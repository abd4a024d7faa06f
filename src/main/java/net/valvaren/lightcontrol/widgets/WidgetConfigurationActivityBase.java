/*
 * Widget setup screen gated on a purchase: onCreate reads the widget id from the launching intent
 * and starts billing, and the Add button stays disabled until the billing callback reports the
 * widgets feature as purchased. Add returns RESULT_OK with the widget id so the host keeps the
 * widget; Cancel finishes without setting a result, so the host gets RESULT_CANCELED.
 */
package net.valvaren.lightcontrol.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.billing.LightControlBilling;
import net.valvaren.lightcontrol.billing.OnBillingStateUpdate;

public class WidgetConfigurationActivityBase extends Activity implements
		OnBillingStateUpdate, OnClickListener {
	
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id extra.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	LightControlBilling mBilling;
	
	TextView mResultText;
	Button mButtonAdd;
	Button mButtonCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_configuration_activity);
		
		mResultText = (TextView) findViewById(R.id.wmca_result_text);
		mResultText.setVisibility(View.GONE);
		
		mButtonAdd = (Button) findViewById(R.id.wmca_button_add_widget);
		mButtonAdd.setOnClickListener(this);
		// Disabled until onBillingInitialized confirms the purchase, so the user cannot add the
		// widget before billing answers.
		mButtonAdd.setEnabled(false);
		
		mButtonCancel = (Button) findViewById(R.id.wmca_button_cancel_widget);
		mButtonCancel.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		mBilling = new LightControlBilling(this, this);
		// Registers this activity for billing state callbacks; onBillingInitialized does the rest
		// of the setup.
		mBilling.addOnBillingStateUpdateListener(this);
	}

	@Override
	public void onBillingInitialized(boolean initialized) {
		// The progress layout is hidden whatever the result, and the result text below is shown in
		// both cases.
		setBillingLoaded();
		
		/*
		 * Set proper buttons state
		 */
		LcFeatureState widgetsState = mBilling.getWidgetsState();
		
		mResultText.setVisibility(View.VISIBLE);
		
		// Any state other than purchased leaves Add disabled and shows the locked message instead.
		if (widgetsState == LcFeatureState.LC_FEATURE_STATE_PURCHASED) {
			mButtonAdd.setEnabled(true);
		} else {
			mResultText.setText("The feature is locked! Unlock first and then you can add the widget!");
		}
	}
	
	private void setBillingLoaded() {
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.wmca_progress_layout);
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.wmca_button_add_widget == id) {

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		} else if (R.id.wmca_button_cancel_widget == id) {
			finish();
		}
	}
}
