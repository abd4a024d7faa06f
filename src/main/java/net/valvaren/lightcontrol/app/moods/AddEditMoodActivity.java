/*
 * Creates, edits or imports a mood for a light or group, set up through intent extras that the
 * three static set…InputParameters helpers write. onCreate reads the operation, the target element
 * and, for an import, the mood JSON; it then builds the pager of mood-type pages and applies a
 * default starting page from settings. Setup that needs the service waits for it: a 200 ms timer
 * posts to a handler, which does the work once, on the first tick after the service connects. On
 * Save, the mood is built from the name field, chosen icon and current page, then added, edited or
 * imported through the service, and the activity closes.
 */
package net.valvaren.lightcontrol.app.moods;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.fragments.MoodColorSelectFragment;
import net.valvaren.lightcontrol.app.moods.fragments.MoodTimedFragment;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.dialogs.SelectIconDialog;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotSet;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Through IEditMoodFragments, getOperation, getIdToEdit and getMoodToEdit expose the operation,
 * edit id and source mood.
 */
public class AddEditMoodActivity extends FragmentActivity
                                 implements ViewPager.OnPageChangeListener, View.OnClickListener, SelectIconDialog.OnIconSelected, IEditMoodFragments {

    /**
     * Holds a MoodOperationType constant name; a missing or empty value means a new mood.
     */
    public static final String KEY_MOOD_TYPE = "mood_type";
    /**
     * Carries the id string of the mood to edit.
     */
    public static final String KEY_MOOD_ID = "mood_index";
    public static final String KEY_MOOD_NAME = "mood_name";
    public static final String KEY_MOOD_DATA = "mood_data";
    public static final String KEY_ELEMENT_TYPE = "element_type";
    public static final String KEY_ELEMENT_INDEX = "element_index";
    public static final String KEY_OVERWRITE = "overwrite";

    /**
     * ELEMENT_LIGHT and ELEMENT_GROUP are the accepted values of KEY_ELEMENT_TYPE; any other value
     * leaves mElementIsGroup false.
     */
    public static final String ELEMENT_LIGHT = "element_light";
    public static final String ELEMENT_GROUP = "element_group";

    /**
     * Base passed to getNextMoodName to build a name for a new mood.
     */
    static final String NEW_MOOD_BASE_NAME = "New mood";
    /**
     * Icon index shown and stored until the user picks one or edit or import data replaces it.
     */
    static final int DEFAULT_ICON_INDEX = 3;

    /**
     * Being static, it is shared by every instance; it is set in onCreate and onResume and cleared
     * in onPause and onDestroy.
     */
    static boolean mIsUsed = false;
    ViewPager mViewPager;
    MoodPagerActivityAdapter mPagerAdapter;
    boolean mElementIsGroup;
    int mElementIndex;
    MoodOperationType mOperation;
    FragmentManager mFm;
    /**
     * Stays empty for new and import operations; onCreate tests isEmpty to decide whether to apply
     * the default page.
     */
    String mMoodIdToEdit = "";
    /**
     * Guards the handler's one-time setup for this instance.
     */
    boolean mInitialized = false;
    EditTextEx mEditMoodName;
    ImageView mIcon;
    Button mButCancel;
    Button mButSave;
    /**
     * The mood that Save sends; before Save only its icon index is set, and the rest comes from
     * the name field and the current page.
     */
    LcMood mNewMood;
    SelectIconDialog mSelectIconDialog;
    /**
     * Read only for an import; it tells importMood whether to overwrite.
     */
    boolean mOverwriteIfExists;
    LcMood mMoodToImport;

    Timer mTimer;

    public static boolean isUsed() {
        return mIsUsed;
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
            mService = binder.getService();
            // Reports to the service, by class name, that this activity is in use.
            mService.addActivityIsUsed(AddEditMoodActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };
    LightControlService mService;
    /**
     * Like the fragment's handler, it runs on the main thread and ignores the message code.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // If not initialized do it now after service connect(needs to use service functions)
            if (!mInitialized && mService != null) {
                // Set first, so later ticks skip setup even if one branch below does nothing.
                mInitialized = true;

                // Load mood if we need to edit it
                if (MoodOperationType.AEMO_EDIT == mOperation) {
                    LcMood moodToEdit = null;

                    try {
                        // The clone keeps the service's object untouched; if cloning is
                        // unsupported, the service's object is used, but this code only reads it.
                        moodToEdit = mService.getMoodById(mMoodIdToEdit).clone();
                    } catch (CloneNotSupportedException e) {
                        moodToEdit = mService.getMoodById(mMoodIdToEdit);
                    }

                    // Copies only the icon and the page choice. The page fragments read the mood
                    // data themselves: an edited mood by id from the service, an imported one
                    // through getMoodToEdit.
                    AddEditMoodActivity.this.mIcon.setImageResource(IconManager.getMoodIconByIndex(moodToEdit.getIconIndex()));
                    AddEditMoodActivity.this.mNewMood.setIconIndex(moodToEdit.getIconIndex());

                    if (moodToEdit.getType() == MoodType.MT_TIMED_MOOD) {
                        AddEditMoodActivity.this.mViewPager.setCurrentItem(MoodPagerActivityAdapter.FRAGMENT_TIME_SELECT);
                    } else if (moodToEdit.getType() == MoodType.MT_COLOR_MOOD) {
                        AddEditMoodActivity.this.mViewPager.setCurrentItem(MoodPagerActivityAdapter.FRAGMENT_COLOR_SELECT);
                    }
                } else if (MoodOperationType.AEMO_NEW == mOperation && mEditMoodName.getText().length() == 0) {
                    // If new mood generate a name, unless a rotation has restored the one shown
                    mEditMoodName.setText(mService.getNextMoodName(NEW_MOOD_BASE_NAME));
                    mEditMoodName.setCleanOnFirstPress(true);
                } else if (MoodOperationType.AEMO_IMPORT == mOperation) {
                    // Get mood data
                    mEditMoodName.setText(mMoodToImport.getName());
                    // Shows the imported icon and stores its index in the mood that Save sends.
                    AddEditMoodActivity.this.mIcon.setImageResource(IconManager.getMoodIconByIndex(mMoodToImport.getIconIndex()));
                    AddEditMoodActivity.this.mNewMood.setIconIndex(mMoodToImport.getIconIndex());

                    // A type other than timed or color leaves the pager on its current page.
                    if (mMoodToImport.getType() == MoodType.MT_TIMED_MOOD) {
                        AddEditMoodActivity.this.mViewPager.setCurrentItem(MoodPagerActivityAdapter.FRAGMENT_TIME_SELECT);
                    } else if (mMoodToImport.getType() == MoodType.MT_COLOR_MOOD) {
                        AddEditMoodActivity.this.mViewPager.setCurrentItem(MoodPagerActivityAdapter.FRAGMENT_COLOR_SELECT);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LightControlSettings settings;

        // The theme is set before super.onCreate and setContentView so that it applies to the
        // views being created.
        SupportFunctions.setLightControlActivityTheme(this);
        super.onCreate(savedInstanceState);
        mIsUsed = true;
        setContentView(R.layout.activity_add_edit_mood);

        mFm = getSupportFragmentManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Give name, title and icon to the mood
        mEditMoodName = (EditTextEx)findViewById(R.id.add_edit_mood_name);
        mEditMoodName.setDefaultText((String)getText(R.string.act_add_edit_mood_mood_name_text));
        mEditMoodName.setTextManagamentEnabled(true);

        // Get the parameters
        String elementType = getIntent().getExtras().getString(KEY_ELEMENT_TYPE);
        // setImportInputParameters writes no element type, so an import leaves mElementIsGroup
        // false.
        if (ELEMENT_LIGHT.equals(elementType)) {
            mElementIsGroup = false;
        } else if (ELEMENT_GROUP.equals(elementType)) {
            mElementIsGroup = true;
        }

        // getInt gives 0 when the extra is absent, as it is for an import.
        mElementIndex = getIntent().getExtras().getInt(KEY_ELEMENT_INDEX);

        String type = getIntent().getExtras().getString(KEY_MOOD_TYPE);
        if (type == null || "".equals(type)) {
            mOperation = MoodOperationType.AEMO_NEW;
        } else {
            // valueOf throws IllegalArgumentException for any string that is not a
            // MoodOperationType constant name.
            mOperation = MoodOperationType.valueOf(type);
        }

        if (MoodOperationType.AEMO_NEW == mOperation) {
            // Create the adapter for the pager
            mPagerAdapter = new MoodPagerActivityAdapter(mFm, this, mElementIsGroup, mElementIndex, null);
        } else if (MoodOperationType.AEMO_EDIT == mOperation) {
            // We need to show already selected:
            // - Mood page
            // - Mood settings in the page
            // - Mood name in the title field
            // - Mood icon in the mood icon
            // - Etc...
            mMoodIdToEdit = getIntent().getExtras().getString(KEY_MOOD_ID);
            // A null name leaves the field with its default text until the user types.
            String name = getIntent().getExtras().getString(KEY_MOOD_NAME);
            if (name != null) {
                mEditMoodName.setText(name);
            }

            mPagerAdapter = new MoodPagerActivityAdapter(mFm, this, mElementIsGroup, mElementIndex, null);
        } else if (MoodOperationType.AEMO_IMPORT == mOperation) {
            // Get the import parameters
            mOverwriteIfExists = getIntent().getExtras().getBoolean(KEY_OVERWRITE);
            mMoodToImport = new LcMood();

            try {
                String moodJsonString = getIntent().getExtras().getString(KEY_MOOD_DATA);
                JSONObject jsonObject = new JSONObject(moodJsonString);
                mMoodToImport.fromJSON(jsonObject);
            } catch (JSONException e) {

            }

            // Create the adapter for the pager
            mPagerAdapter = new MoodPagerActivityAdapter(mFm, this, mElementIsGroup, mElementIndex, null);
        }

        // Created after the operation branches; only its icon index is set here.
        mNewMood = new LcMood();

        mIcon = (ImageView)findViewById(R.id.add_edit_mood_icon);
        mIcon.setOnClickListener(this);
        // The default icon shows until the handler or the icon dialog replaces it.
        mIcon.setImageResource(IconManager.getMoodIconByIndex(DEFAULT_ICON_INDEX));
        mNewMood.setIconIndex(DEFAULT_ICON_INDEX);

        mButCancel = (Button)findViewById(R.id.add_edit_mood_cancel);
        mButCancel.setOnClickListener(this);
        mButSave = (Button)findViewById(R.id.add_edit_mood_save);
        mButSave.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.add_edit_mood_pager);
        mViewPager.setAdapter(mPagerAdapter);

        // Set the title indicator
        TitlePageIndicator pageIndicator = (TitlePageIndicator) findViewById(R.id.add_edit_mood_pager_titles);
        // The indicator takes over the pager's page-change listener, so the activity registers
        // with the indicator rather than with the pager.
        pageIndicator.setViewPager(mViewPager);
        pageIndicator.setOnPageChangeListener(this);

        settings = new LightControlSettings(this);
        String defaultScreen = settings.getDefaultMoodCreateScreen();
        // Applies only when there is no edit id, that is for new and import; for example, a
        // setting of "1" opens pager item 1. For an edit, the handler picks the page.
        if ((!defaultScreen.isEmpty())&&(mMoodIdToEdit.isEmpty())) {
            // parseInt throws NumberFormatException if the setting is not a whole number.
            int newCurrentItem = Integer.parseInt(defaultScreen);
            mViewPager.setCurrentItem(newCurrentItem);
        }

        // Stopped in onDestroy; startTimer first cancels any earlier timer.
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsUsed = false;
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsUsed = true;
        // Unbound in onPause with the same connection object.
        bindService(new Intent(this, LightControlService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsUsed = false;
        unbindService(mConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes this activity
                finish();
                break;
            default:
                // Any other item goes to the framework's handling, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected void startTimer() {
        stopTimer();

        mTimer = new Timer();
        // Runs on the Timer thread and only posts message code 1 to the handler; period 200 ms,
        // first tick at once.
        mTimer.scheduleAtFixedRate(new TimerTask() {
                                       @Override
                                       public void run() {
                                           mHandler.obtainMessage(1).sendToTarget();
                                       }
                                   },
                                   0, 200);
    }

    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // Empty by design
    }

    @Override
    public void onPageSelected(int i) {
        // Empty by design
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Empty by design
    }

    @Override
    public MoodOperationType getOperation() {
        return mOperation;
    }

    @Override
    public String getIdToEdit() {
        return mMoodIdToEdit;
    }

    @Override
    public LcMood getMoodToEdit() {
        // For a new mood, and for an edit before the service connects, null is returned.
        if (MoodOperationType.AEMO_EDIT == mOperation) {
            if (mService != null) {
                // Returns a copy, so the editor's changes reach the service only on Save. Before
                // the service connects, this returns null even for an edit.
                LcMood copy = new LcMood();
                copy.fromJSON(mService.getMoodById(mMoodIdToEdit).toJSON());
                return copy;
            }
        } else if (MoodOperationType.AEMO_IMPORT == mOperation) {
            // Returns the same object the activity holds, not a copy.
            return mMoodToImport;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_edit_mood_icon:
                mSelectIconDialog = new SelectIconDialog(AddEditMoodActivity.this, AddEditMoodActivity.this, IconManager.IconsType.IT_MOODS);
                mSelectIconDialog.show();
                break;

            case R.id.add_edit_mood_cancel:
                finish();
                break;

            case R.id.add_edit_mood_save:
                // Prepare the new mood data
                mNewMood.setName(mEditMoodName.getText().toString());

                int current = mViewPager.getCurrentItem();
                // Only the color and timed pages add data; on any other page, mNewMood keeps its
                // type and time slots as they are.
                if (current == MoodPagerActivityAdapter.FRAGMENT_COLOR_SELECT) {
                    // Color page
                    MoodColorSelectFragment fragment = (MoodColorSelectFragment) mPagerAdapter.getFragment(current);
                    int color = fragment.getSelectedColor();
                    LcLightState lightStateToAdd = new LcLightState();
                    lightStateToAdd.setColor(color);
                    lightStateToAdd.setType(LcLightState.Type.LS_COLOR);
                    LcTimeSlotEntry timeslotToAdd = new LcTimeSlotEntry();
                    timeslotToAdd.setLightState(lightStateToAdd);
                    LcTimeSlotSet timeSlotSet = new LcTimeSlotSet();
                    // A color mood is stored as a set with one time slot holding one color light
                    // state.
                    timeSlotSet.addTimeSlot(timeslotToAdd);

                    mNewMood.setTimeSlots(timeSlotSet);
                    mNewMood.setType(MoodType.MT_COLOR_MOOD);
                    // A color mood is saved with icon index 0, whatever icon was chosen.
                    mNewMood.setIconIndex(0);
                } else if (current == MoodPagerActivityAdapter.FRAGMENT_TIME_SELECT) {
                    // Timed mood page
                    MoodTimedFragment fragment = (MoodTimedFragment) mPagerAdapter.getFragment(current);
                    LcTimeSlotSet timeSlotSet = new LcTimeSlotSet();
                    // Copies the page's slots into a new set owned by the saved mood.
                    timeSlotSet.addAll(fragment.getTimeSlots());
                    mNewMood.setTimeSlots(timeSlotSet);
                    mNewMood.setType(MoodType.MT_TIMED_MOOD);
                    mNewMood.setIsLooping(fragment.isMoodLooping());
                }

                if (MoodOperationType.AEMO_NEW == mOperation) {
                    // Add the new mood
                    mService.addMood(mNewMood);
                } else if (MoodOperationType.AEMO_EDIT == mOperation) {
                    // Overwrite the existing mood
                    mNewMood.setId(mMoodIdToEdit);
                    // With the id set, editMood replaces the mood that has this id.
                    mService.editMood(mNewMood);
                } else if (MoodOperationType.AEMO_IMPORT == mOperation) {
                    // mOverwriteIfExists comes from KEY_OVERWRITE in the import intent.
                    mService.importMood(mNewMood, mOverwriteIfExists);
                }
                // Every Save ends the activity after handing the mood to the service.
                finish();
                break;
        }
    }

    @Override
    public void onIconSelected(int iconIndex) {
        mIcon.setImageResource(IconManager.getMoodIconByIndex(iconIndex));
        mNewMood.setIconIndex(iconIndex);
        // The dialog is dismissed here, by this callback, after the choice is stored.
        mSelectIconDialog.dismiss();
    }

    public static Intent setNewInputParameters(Intent intent, String type, int index) {
        // onCreate reads this string back through MoodOperationType.valueOf.
        intent.putExtra(KEY_MOOD_TYPE, MoodOperationType.AEMO_NEW.toString());
        intent.putExtra(KEY_ELEMENT_TYPE, type);
        intent.putExtra(KEY_ELEMENT_INDEX, index);
        return intent;
    }

    /**
     * The index parameter carries the mood id string stored under KEY_MOOD_ID.
     */
    public static Intent setEditInputParameters(Intent intent, String index, String name, String type, int elementIndex) {
        intent.putExtra(KEY_MOOD_TYPE, MoodOperationType.AEMO_EDIT.toString());
        intent.putExtra(KEY_MOOD_ID, index);
        intent.putExtra(KEY_MOOD_NAME, name);
        intent.putExtra(KEY_ELEMENT_TYPE, type);
        intent.putExtra(KEY_ELEMENT_INDEX, elementIndex);
        return intent;
    }

    /**
     * Writes no element type or index, so an imported mood targets light index 0.
     */
    public static Intent setImportInputParameters(Intent intent, String moodData, boolean overwrite) {
        intent.putExtra(KEY_MOOD_TYPE, MoodOperationType.AEMO_IMPORT.toString());
        intent.putExtra(KEY_MOOD_DATA, moodData);
        intent.putExtra(KEY_OVERWRITE, overwrite);
        return intent;
    }
}
