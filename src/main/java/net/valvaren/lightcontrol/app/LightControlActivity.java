/*
 * Runs the main screen: a swipeable pager of light-control pages with a title strip, all-on and
 * all-off buttons and an options menu, all acting through a bound background service. onCreate
 * builds the views, starts the service and a 200 ms timer, and keeps any shared-link or NFC tag
 * data from the launching intent. onResume binds the service and onPause unbinds it. When the bind
 * arrives, the connection callback stores the service, registers this activity for bridge state
 * events, flags a bridge software-update check and replays the stored NFC messages. The first
 * timer tick that sees the bound service stops the timer, opens the bridge connection screen when
 * no bridge address is stored, and runs the update check.
 */
package net.valvaren.lightcontrol.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.bridge.BridgeConnectionActivity;
import net.valvaren.lightcontrol.app.bridge.BridgeConnectionInfoDialog;
import net.valvaren.lightcontrol.app.bridge.BridgeConnectionInfoDialog.OnReconnectRequest;
import net.valvaren.lightcontrol.app.bridge.DialogBridgeSoftwareUpdate;
import net.valvaren.lightcontrol.app.bridge.SearchForNewLightsActivity;
import net.valvaren.lightcontrol.app.presets.WriteNfcTagActivity;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnBridgeStateUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.lightcontrol.settings.SettingsActivity;
import net.valvaren.supportfunctions.SupportFunctions;

public class LightControlActivity extends FragmentActivity
        implements OnClickListener, OnPageChangeListener, OnBridgeStateUpdate, OnReconnectRequest {
    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the returning screen
     * apart by these values, so they must stay distinct.
     */
    static final int IMPORT_PRESET_ACTIVITY_ID = 21;
    static final int IMPORT_MOOD_ACTIVITY_ID = 22;
    static final int SETTINGS_ACTIVITY_ID = 23;
    /**
     * Static, so isUsed can be read without an instance. It is set in onCreate and onResume and
     * cleared in onPause and onDestroy, so it is true only while an instance is between resume and
     * pause, or still being created.
     */
    static boolean mIsUsed;
    LightControlSettings mSettings;
    
    Button mButtonAllOn;
    Button mButtonAllOff;
    
    Timer mTimer;
    /**
     * Set on each service bind and cleared by the timer handler before it offers the bridge
     * software update dialog, so one bind offers that dialog at most once.
     */
    boolean mCheckForUpdate;
    ViewPager mViewPager;
    
    MainPagerAdapter mMainPagerAdapter;

    LightControlService mService;
    boolean mIsBridgeConnected;
    /**
     * Keeps the automatic jump to the bridge connection screen to at most once per activity
     * instance, even if the timer handler runs more than once.
     */
    boolean mConnectToBridgeCalled;
    
    /**
     * NDEF messages from a launching NFC intent. They are held here because running a preset needs
     * the service, which may not be bound yet. handleNfcTag consumes them after the bind. The
     * field stays null when the activity was not launched by a tag.
     */
    NdefMessage[] mNfcMessages = null;
    
    public static Boolean isUsed() {
    	return mIsUsed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        mIsUsed = true;
        SupportFunctions.setLightControlActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        initView(this);
        
        showWhatIsNewDialog();
    }
   
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	mIsUsed = true;
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives asynchronously in
        // mConnection, so mService stays null until onServiceConnected runs, and every early
        // caller has to cope with that.
        bindService(new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
   
        // The bind is paired with the one in onResume, which registers this activity as listener
        // again. The timer keeps running while paused, but each tick does nothing while mService
        // is null.
        if (mService != null) {
            mService.removeOnBridgeStateUpdateEventListener(this);
        }
        unbindService(mConnection);
        mIsUsed = false;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Cancels the 200 ms timer so that no more messages are posted to mHandler once the
        // activity is gone.
        stopTimer();
        mIsUsed = false;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue = true;
	
	    switch (item.getItemId()) {
	    case R.id.menu_bridge_settings:
	        // The dialog needs the service, so this item does nothing until the bind has
	        // completed.
	        if (mService != null) {
	            BridgeConnectionInfoDialog dialog = new BridgeConnectionInfoDialog(this, this, mService, mSettings);
	            dialog.show();
	        }
	        break;
	    case R.id.menu_settings:
	        Intent settingsIntent = new Intent(getBaseContext(), SettingsActivity.class);
	        // The request code lets onActivityResult tell the service to reload its settings when
	        // this screen returns.
	        startActivityForResult(settingsIntent, SETTINGS_ACTIVITY_ID);
	        break;
	    case R.id.menu_search_for_new_lights:
	        // If the bridge is not connected, a connection test is started and the user is asked
	        // to retry later; without the service yet, nothing is done.
	        if (mService == null) {
	            break;
	        }
	        if (mService.isBridgeConnected()) {
	            Intent searchIntent = new Intent(getBaseContext(), SearchForNewLightsActivity.class);
	            startActivity(searchIntent);
	        } else {
	            mService.testConnection();
	            Toast.makeText(this, getText(R.string.toast_connection_with_server_lost_try_later), Toast.LENGTH_SHORT)
	                    .show();
	        }
	        break;
	    case R.id.menu_unlock:
	        showUnlockDialog();
	        break;
	    case R.id.menu_about:
	        showAboutDialog();
	        break;
	    case R.id.menu_send_log:
	        ArrayList<String> files = new ArrayList<String>();
	        files.add(SupportLogger.getLogFileAbsolutePath());
	        // The log text from SupportLogger goes into the mail body, where sendTextEmail
	        // URL-encodes it.
	        sendTextEmail(SupportLogger.getLog());
	        break;
	    default:
	        // Returning false passes unhandled menu items on to the default handling.
	        retValue = false;
	        break;
	    }
	
	    return retValue;
	}

    private void initView(Context context) {
        mSettings = new LightControlSettings(this);

        // Initialize the ViewPager and set an adapter
        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, false, true);
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mViewPager.setAdapter(mMainPagerAdapter);

        // Bind the title indicator to the adapter
        TitlePageIndicator pageIndicator = (TitlePageIndicator) findViewById(R.id.main_pager_titles);
        pageIndicator.setViewPager(mViewPager);
        pageIndicator.setOnPageChangeListener(this);

        mButtonAllOn = (Button) findViewById(R.id.but_all_on_main);
        mButtonAllOn.setOnClickListener(this);
        mButtonAllOff = (Button) findViewById(R.id.but_all_off_main);
        mButtonAllOff.setOnClickListener(this);

        // Set the default main screen page
        String defaultScreenText = mSettings.getDefaultMainScreen();
        // The stored default page is a position written as text. An empty value leaves the pager
        // on page 0. Text that is not a number makes Integer.parseInt throw NumberFormatException.
        if (!"".equals(defaultScreenText)) {
            int defaultScreen = Integer.parseInt(defaultScreenText);
            mViewPager.setCurrentItem(defaultScreen);
        }

        mIsBridgeConnected = false;
        mConnectToBridgeCalled = false;
        mCheckForUpdate = false;
        IconManager.initialize();

        // A started service is not destroyed when its last client unbinds, so the unbind in
        // onPause does not stop it.
        startService(context);
        // The first tick fires at once, but mHandler does nothing until the service is bound.
        startTimer();

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A VIEW intent carries a shared link and goes to handleSendText. An NDEF_DISCOVERED
        // intent only stores its messages here, because the service is not bound yet during
        // onCreate.
        if (Intent.ACTION_VIEW.equals(action)) {
            handleSendText(intent);
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // Read NFC tag messages
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                mNfcMessages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    // Each Parcelable from the extra is cast to NdefMessage and copied into a
                    // typed array for handleNdefMessage.
                    mNfcMessages[i] = (NdefMessage) rawMsgs[i];
                }
            }
        }
    }

    /**
     * Called from onServiceConnected after every bind. It acts only when both tag messages and the
     * service exist. Every message is processed before finish closes the screen, so a tag tap runs
     * its preset without leaving the main screen open.
     */
    void handleNfcTag() {
        if (mNfcMessages != null && mService != null) {
            for (NdefMessage msg : mNfcMessages) {
                // Handle message
                handleNdefMessage(msg);
            }
            finish(); // Close current activity when tag data is received
        }
    }

    // NFC BEGIN

    private void handleNdefMessage(NdefMessage msg) {
        // Collect the trimmed payloads of all records in the NDEF message
        NdefRecord[] records = msg.getRecords();
        // Payload bytes are decoded with the platform default charset and trimmed, so surrounding
        // whitespace does not break the marker comparisons.
        String[] payloads = new String[records.length];
        int index = 0;
        for (NdefRecord record : records) {
            payloads[index++] = new String(record.getPayload()).trim();
        }

        // Execute the preset from the NFC tag when the first three records identify it
        if (payloads.length >= 4
                && WriteNfcTagActivity.NDEF_RECORD_APP_IDENTIFICATION_PAYLOAD.equalsIgnoreCase(payloads[0])
                && WriteNfcTagActivity.NDEF_RECORD_PRESET_IDENTIFICATION_PAYLOAD
                        .equalsIgnoreCase(payloads[1])
                && WriteNfcTagActivity.NDEF_RECORD_PRESET_ID_IDENTIFICATION_PAYLOAD
                        .equalsIgnoreCase(payloads[2])) {
            mService.executePreset(payloads[3]);
        }
    }

    // NFC END

    // Import shared moods and presets
    void handleSendText(Intent intent) {
        String baseUrl = "http://" + getText(R.string.app_shares_web_address) + "/";
        String moodPath = "mood/";
        String presetPath = "preset/";
        String dataString = intent.getDataString();
        if (dataString != null) {
            String content = dataString.replace(baseUrl, "");
            if (content.contains(moodPath)) {
                String moods = SupportFunctions.decodeText(content.replace(moodPath, ""));
                Intent importMoodIntent = new Intent(getBaseContext(), ImportMoodActivity.class);
                ImportMoodActivity.setInputParams(importMoodIntent, moods);
                // The import screen is started for result so that onActivityResult can close this
                // activity when it returns.
                startActivityForResult(importMoodIntent, IMPORT_MOOD_ACTIVITY_ID);
            } else if (content.contains(presetPath)) {
                String data = SupportFunctions.decodeText(content.replace(presetPath, ""));
                Intent importPresets = new Intent(getBaseContext(), ImportPresetActivity.class);
                ImportPresetActivity.setInputParams(importPresets, data);
                startActivityForResult(importPresets, IMPORT_PRESET_ACTIVITY_ID);
            } else {
                // A link that matches neither path, or an intent without data, closes the activity
                // straight away.
                finish();
            }
        } else {
            finish();
        }
    }

    /*
     * The current activity is closed when returning from the ImportPreset and ImportMood activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both import codes close this activity whatever the result code is. A return from
        // settings always notifies the service.
        switch (requestCode) {
        case IMPORT_PRESET_ACTIVITY_ID:
        case IMPORT_MOOD_ACTIVITY_ID:
            finish();
            break;
        case SETTINGS_ACTIVITY_ID:
            mService.setSettingsUpdated();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks made before the service binds are ignored.
        if (mService == null) {
            return;
        }
        if (view.getId() == R.id.but_all_on_main) {
            mService.setAllBulbsOn();
        } else if (view.getId() == R.id.but_all_off_main) {
            mService.setAllBulbsOff();
        }
    }

    // Timer and its event handler
    protected void startTimer() {
        // Cancelling first means a second call to startTimer never leaves two timers posting
        // messages.
        stopTimer();
        mTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it only posts message 1 to mHandler. The
        // service and UI work then runs on the thread whose looper the Handler was created on.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 200);
    }

    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mService != null) {
                // The first tick with a bound service stops the timer, so these checks are meant
                // to run once. A tick already posted before the cancel can still arrive, and the
                // two flags keep it from repeating the actions.
                stopTimer();
                String address = mService.getActiveBridgeLocalAddress();
                // An empty local address means no active bridge is stored, so the connection
                // screen opens once.
                if (!mConnectToBridgeCalled && "".equals(address)) {
                    mConnectToBridgeCalled = true;
                    Intent connectIntent = new Intent(getBaseContext(), BridgeConnectionActivity.class);
                    startActivity(connectIntent);
                }
                if (mCheckForUpdate) {
                    mCheckForUpdate = false;
                    DialogBridgeSoftwareUpdate dialog = new DialogBridgeSoftwareUpdate(LightControlActivity.this,
                            mService, mSettings);
                    dialog.showIfNeeded();
                }
            }
        }
    };

    // What is new dialog
    private void showWhatIsNewDialog() {
        // The dialog appears once per installed version name. The new name is saved before the
        // dialog is shown, so the next start does not show it again.
        String lastVersionInSettings = mSettings.getWhatIsNewShownForVersion();
        String installedVersion = getInstalledVersion();
        if (!lastVersionInSettings.equals(installedVersion)) {
            mSettings.setWhatIsNewShownForVersion(installedVersion);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.what_is_new_dialog_title));
            builder.setMessage(R.string.what_is_new_description);
            builder.setPositiveButton(getString(R.string.button_ok_text), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Service and service connection
    private void startService(Context context) {
        // Start the service using startService
        Intent service = new Intent(context, LightControlService.class);
        // This call takes an Intent, so it reaches Context.startService rather than this method,
        // which takes a Context.
        startService(service);
    }

    private String getInstalledVersion() {
        String runningVersion = "";

        try {
            // Reads the versionName of this package. On NameNotFoundException the empty default is
            // returned.
            runningVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return runningVersion;
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_about_title));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_about, null);

        // The dialog is created before the buttons are wired so that each listener can dismiss it
        // before launching its target. The inflated layout is attached afterwards with zero
        // padding.
        final AlertDialog dialog = builder.create();

        TextView installedVersion = (TextView) view.findViewById(R.id.dialog_about_text_installed_version);
        installedVersion.setText(String.format("%s: %s", getText(R.string.installed_version_text),
                getInstalledVersion()));

        Button buttonWebLc = (Button) view.findViewById(R.id.dialog_about_button_website_lightcontrol);
        buttonWebLc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                String url = "http://product-site.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        Button buttonRate = (Button) view.findViewById(R.id.dialog_about_button_rate);
        buttonRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The market URI opens the store listing for this package.
                // ActivityNotFoundException, thrown when no app handles the URI, is turned into a
                // toast.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getBaseContext(), getText(R.string.dialog_about_could_not_launch_market),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        Button buttonFacebook = (Button) view.findViewById(R.id.dialog_about_button_facebook);
        buttonFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                String url = "http://facebook.com/product-page";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        Button buttonGoogle = (Button) view.findViewById(R.id.dialog_about_button_google);
        buttonGoogle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                String url = "https://plus.google.com/communities/000000000000000000000";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        Button buttonEmail = (Button) view.findViewById(R.id.dialog_about_button_email);
        buttonEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Viewing a mailto URI hands the address to a mail app.
                String url = "mailto:support@mailbox.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Kept current by onServiceConnected and the two bridge state callbacks.
     */
    public boolean isBridgeConnected() {
        return mIsBridgeConnected;
    }

    @Override
    public void onBridgeConnected() {
        mIsBridgeConnected = true;
        supportInvalidateOptionsMenu(); // Refresh the options menu
    }

    @Override
    public void onBridgeConnectionLost() {
        mIsBridgeConnected = false;
        supportInvalidateOptionsMenu(); // Refresh the options menu
    }

    // The ViewPager functions
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    // The unlock dialog
    private void showUnlockDialog() {
        DialogUnlock dialog = new DialogUnlock(this, mService);
        dialog.show();
    }
    
    // Log sending support
    void sendTextEmail(String textToShare) {
    	// Subject and body go in the mailto query. Uri.encode escapes the log text so that
    	// characters such as & or line breaks cannot break the query. ACTION_SENDTO with a mailto
    	// URI offers only apps that handle mailto.
    	String uriText =
    	    "mailto:support@mailbox.example" + 
    	    "?subject=" + "LightControl logs" + 
    	    "&body=" + Uri.encode(textToShare);

    	Uri uri = Uri.parse(uriText);

    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    	sendIntent.setData(uri);
    	startActivity(Intent.createChooser(sendIntent, "Send email"));
    }
    
    void sendTextEmailWithAttachement(String body, String filePath) {
        String uriText =
        	    "mailto:support@mailbox.example" + 
        	    "?subject=" + "LightControl logs" + 
        	    "&body=" + Uri.encode(body);
    	Uri uri = Uri.parse(uriText);

    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    	sendIntent.setData(uri);
    	startActivity(Intent.createChooser(sendIntent, "Send email"));
    }
    
    /**
     * ACTION_SEND_MULTIPLE with an EXTRA_STREAM list is how several files are attached. The
     * address and CC are wrapped in one-element arrays because those extras take string arrays.
     * The chooser is started on the Context passed in, not on this activity.
     */
    public void email(Context context, String emailTo, String emailCC,
            String subject, String emailText, List<String> filePaths)
    {
        //need to "send multiple" to get more than one attachment
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);  
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCC});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        //has to be an ArrayList
        ArrayList<Uri> uris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri's
        for (String file : filePaths)
        {
            File fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(emailIntent, "Send logs ..."));
    }
    
	@Override
	public void onReconnectRequest() {
	    // Each request opens the connection screen. Unlike the timer handler, this path is not
	    // limited by mConnectToBridgeCalled.
	    Intent connectIntent = new Intent(getBaseContext(), BridgeConnectionActivity.class);
	    startActivity(connectIntent);
	}

    /**
     * The same final instance is passed to bindService and unbindService, which is required for
     * the unbind in onPause to match the bind in onResume.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on the service returning LightControlServiceBinder from onBind,
            // which holds only for an in-process service.
            mService = ((LightControlService.LightControlServiceBinder) service).getService();
                mService.addActivityIsUsed(LightControlActivity.class.getName());
                // Paired with the removal in onPause, so events reach this activity only while it
                // is bound.
                mService.setOnBridgeStateUpdateEventListener(LightControlActivity.this);
                mService.setBillingActivity(LightControlActivity.this);
                mIsBridgeConnected = mService.isBridgeConnected();
                
                // Refresh the options menu
                supportInvalidateOptionsMenu();
                
                // Read by mHandler, which clears it before offering the bridge software update
                // dialog.
                mCheckForUpdate = true;
                
                handleNfcTag(); // Check if there are collected messages by NFC tag, to be processed and handled now after service is available
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes the timer handler, handleNfcTag, the buttons and the
            // bridge and search menu items wait for the next bind. Other callers of mService do not
            // check for null.
            mService = null;
        }
    };
}
