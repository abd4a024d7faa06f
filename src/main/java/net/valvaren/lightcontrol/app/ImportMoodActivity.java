/*
 * Steps the user through a list of moods passed in as a JSON array string, letting each one be
 * imported or skipped in turn. onCreate parses the extra into mMoodsArray and starts a timer that
 * posts a message to mHandler every 200 ms. When the service is bound and mImportNext is set, the
 * handler shows the current mood's position and name, then clears the flag so each mood is
 * displayed once. Import and Skip clicks advance mCurrentImportIndex through goToNextMood, which
 * either sets the flag again or, past the last mood, switches the screen to a finished state. The
 * service is bound in onResume and unbound in onPause.
 */
package net.valvaren.lightcontrol.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.AddEditMoodActivity;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class ImportMoodActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    static final String TAG = "ImportMoodActivity";
    /**
     * Intent extra key holding the JSON array of moods; setInputParams() writes it and onCreate()
     * reads it.
     */
    static final String KEY_INPUT_MOODS = "moods";

    /**
     * Set in onCreate and onResume and cleared in onPause; because it is static, isUsed() can be
     * queried without an instance.
     */
    static boolean mIsUsed = false;
    public static Boolean isUsed() {
        return mIsUsed;
    }

    /**
     * Bound service; it is null until onServiceConnected and again after a disconnect, and the
     * handler's display step waits on it.
     */
    LightControlService mService;
    Timer mTimer;

    ArrayList<LcMood> mMoodsArray;
    /**
     * Index into mMoodsArray of the mood on screen; it equals the list size once every mood has
     * been imported or skipped.
     */
    int mCurrentImportIndex;

    TextView mTvMoodsCount;
    TextView mTvMoodsData;

    CheckBox mCheckBoxEditBeforeImport;
    CheckBox mCheckBoxOverwriteIfExists;

    Button mButtonImport;
    Button mButtonSkip;

    /**
     * Tells the handler to display the mood at the current index; the handler clears it after
     * displaying, and goToNextMood() sets it again while moods remain.
     */
    boolean mImportNext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        SupportFunctions.setLightControlActivityTheme(this);
        super.onCreate(savedInstanceState);

        mIsUsed = true;

        setContentView(R.layout.activity_import_mood);

        mTvMoodsCount = (TextView) findViewById(R.id.activity_import_mood_text_moods_count);
        mTvMoodsData = (TextView) findViewById(R.id.activity_import_mood_text_moods_data);

        mCheckBoxEditBeforeImport = (CheckBox) findViewById(R.id.activity_import_mood_check_edit_before_import);
        mCheckBoxEditBeforeImport.setOnCheckedChangeListener(this);

        mCheckBoxOverwriteIfExists = (CheckBox) findViewById(R.id.activity_import_mood_check_edit_overwrite);
        mCheckBoxOverwriteIfExists.setOnCheckedChangeListener(this);

        mButtonImport = (Button) findViewById(R.id.activity_import_mood_button_import);
        mButtonImport.setOnClickListener(this);
        mButtonSkip = (Button) findViewById(R.id.activity_import_mood_button_skip);
        mButtonSkip.setOnClickListener(this);

        mCurrentImportIndex = 0;
        mMoodsArray = new ArrayList<LcMood>();

        // Expects the intent to carry the extra set through setInputParams().
        String moods = getIntent().getExtras().getString(KEY_INPUT_MOODS);
        try
        {
            JSONArray json = new JSONArray(moods);

            // A JSONException ends this loop, so moods parsed before the bad entry are kept and
            // the rest are dropped.
            for(int i = 0; i < json.length(); i++)
            {
                LcMood m = new LcMood();
                m.fromJSON(json.getJSONObject(i));
                mMoodsArray.add(m);
            }
        }
        catch (JSONException ex)
        {
            Log.w(TAG, ex);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        // Set so that the first timer tick after the service binds displays the first mood.
        mImportNext = true;
        startTimer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mIsUsed = true;

        // Binding creates the service if needed, and the connection below stores the reference
        // once it is available.
        bindService(new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        unbindService(mConnection);
        mIsUsed = false;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((LightControlService.LightControlServiceBinder) service).getService();
            // Registers this activity's class name with the service each time it binds.
            mService.addActivityIsUsed(ImportMoodActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retValue = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Start the timer that periodically triggers the import step
     */
    protected void startTimer()
    {
        // Cancelling any earlier timer first keeps at most one timer running.
        stopTimer();

        mTimer = new Timer();
        // Fires immediately and then every 200 ms until onDestroy stops it; ticks that find
        // nothing to do return at once.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread, so it only posts a message, and the
                // handler makes the view updates on the main thread where it was created.
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 200);
    }

    /**
     * Stop the import timer
     */
    protected void stopTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Next step in the import process
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Does nothing until the service is bound, while a displayed mood is waiting for a
            // click, or after the last mood.
            if(mService == null || mImportNext == false || mCurrentImportIndex >= mMoodsArray.size())
                return;

            mImportNext = false;

            // The position is one-based: with three moods, the first one is formatted with the
            // numbers 1 and 3.
            String importCounter = String.format((String) getText(R.string.activity_import_mood_importing_mood_number),
                    mCurrentImportIndex + 1, mMoodsArray.size());
            mTvMoodsCount.setText(importCounter);

            LcMood cMood = mMoodsArray.get(mCurrentImportIndex);
            mTvMoodsData.setText(getText(R.string.activity_import_mood_mood_name) + cMood.getName());
        }
    };

    /**
     * Set parameters for this activity
     *
     * @param intent Intent in which these parameters are set
     * @param moods JSON array of moods
     */
    public static void setInputParams(Intent intent, String moods)
    {
        intent.putExtra(KEY_INPUT_MOODS, moods);
    }

    /**
     * Import current mood from list
     */
    void importMood()
    {
        // Reads the mood at the current index, which onClick() has already checked is below the
        // list size.
        LcMood cMood = mMoodsArray.get(mCurrentImportIndex);

        if(mCheckBoxEditBeforeImport.isChecked())
        {
            // With editing chosen, the mood goes to the edit screen as JSON together with the
            // overwrite choice, and the service is not called here.
            Intent importMood = new Intent(this, AddEditMoodActivity.class);
            importMood = AddEditMoodActivity.setImportInputParameters(importMood,
                        cMood.toJSON().toString(), mCheckBoxOverwriteIfExists.isChecked());
            startActivity(importMood);
        }
        else
        {
            // Without editing, the mood and the overwrite choice go straight to the service.
            mService.importMood(cMood, mCheckBoxOverwriteIfExists.isChecked());
        }
    }

    /**
     * Move to the next mood. If this was the last mood, disable the controls
     * and turn the import button into a done button
     */
    void goToNextMood()
    {
        // With three moods, after the third one is imported or skipped the index becomes 3, which
        // equals the size, so the finished state is shown and mImportNext stays false.
        mCurrentImportIndex++;

        if(mCurrentImportIndex >= mMoodsArray.size())
        {
            mTvMoodsCount.setText(getText(R.string.activity_import_mood_no_more_to_import));

            mTvMoodsData.setEnabled(false);
            mTvMoodsData.setText(getText(R.string.activity_import_mood_mood_name));

            mCheckBoxEditBeforeImport.setEnabled(false);
            mCheckBoxEditBeforeImport.setChecked(false);

            mCheckBoxOverwriteIfExists.setEnabled(false);
            mCheckBoxOverwriteIfExists.setChecked(false);

            // The import button now acts as a done button, and onClick() finishes the activity on
            // its next press because the index is at the end.
            mButtonImport.setText(getText(R.string.button_done_text));
            mButtonSkip.setEnabled(false);
        }
        else
        {
            mImportNext = true;
        }
    }

    // Button click listener
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activity_import_mood_button_import)
        {
            // Once every mood has been handled, a press on this button closes the screen.
            if(mCurrentImportIndex >= mMoodsArray.size())
            {
                finish();
            }
            else
            {
                // Import current mood
                importMood();
                // Advances right after importMood(), even when that only launched the edit screen,
                // so the next mood is shown on return.
                goToNextMood();
            }
        }
        else if(v.getId() == R.id.activity_import_mood_button_skip)
        {
            // Skip advances without importing the current mood.
            goToNextMood();
        }
    }

    // Handle check box change event
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.activity_import_mood_check_edit_before_import)
        {

        }
        else if(buttonView.getId() == R.id.activity_import_mood_check_edit_overwrite)
        {

        }
    }
}
