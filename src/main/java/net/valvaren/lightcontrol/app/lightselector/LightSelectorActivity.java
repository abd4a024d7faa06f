package net.valvaren.lightcontrol.app.lightselector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.TitlePageIndicator;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.fragments.ColorSelectorFragment;
import net.valvaren.lightcontrol.app.lightselector.fragments.ColorTemperatureFragment;
import net.valvaren.lightcontrol.app.lightselector.fragments.LsFragmentPredefined;
import net.valvaren.lightcontrol.app.moods.AddEditMoodActivity;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a light state for a light or a group on the color, color temperature, predefined and (in
 * standard mode only) mood pages. In standard mode the pages drive the element directly; in mood
 * and schedule mode the Done item also returns the state of the visible page as the result.
 */
public class LightSelectorActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    static final String KEY_MODE = "ls_mode";
    static final String KEY_ELEMENT_TYPE = "element_type";
    static final String KEY_ELEMENT_INDEX = "element_index";
    static final String KEY_POSITION = "position";
    static final String KEY_LIGHT_STATE = "light_state";

    // Result extras, read by MoodTimedFragment.onActivityResult and getResultLightState
    public static final String KEY_RESULT_POSITION = "key_result_position";
    public static final String KEY_RESULT_LIGHT_STATE = "result_light_state";

    static final String MODE_STANDARD = "mode_standard";
    static final String MODE_MOOD = "mode_mood";
    static final String MODE_SCHEDULE = "mode_schedule";

    /**
     * Static flag, true between onResume and onPause, read by isUsed().
     */
    static boolean mIsUsed = false;
    ViewPager mViewPager;
    LightSelectorPagerAdapter mPagerAdapter;
    String mMode;
    boolean mElementIsGroup;
    int mElementIndex;
    int mPosition;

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
            mService.addActivityIsUsed(LightSelectorActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };
    LightControlService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LightControlSettings settings;

        SupportFunctions.setLightControlActivityTheme(this);
        super.onCreate(savedInstanceState);
        mIsUsed = true;
        setContentView(R.layout.activity_light_selector);

        // The action bar Up button is only available from API level 11 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Get the parameters
        Bundle extras = getIntent().getExtras();
        // A missing mode falls back to standard, where no result is returned.
        mMode = extras.getString(KEY_MODE);
        if (mMode == null) {
            mMode = MODE_STANDARD;
        }
        // Any type other than the group constant, including a missing one, is treated as a single
        // light.
        mElementIsGroup = AddEditMoodActivity.ELEMENT_GROUP.equals(extras.getString(KEY_ELEMENT_TYPE));
        // getInt returns 0 for a missing key, so an absent index reads as 0.
        mElementIndex = extras.getInt(KEY_ELEMENT_INDEX);
        // Set only by setInputParametersMood and otherwise read as 0; it is echoed back in the
        // result.
        mPosition = extras.getInt(KEY_POSITION);

        // In mood mode the pages start from the time slot's current state
        LcLightState lightState = null;
        if (MODE_MOOD.equals(mMode)) {
            String lightStateJson = extras.getString(KEY_LIGHT_STATE);
            if (lightStateJson != null) {
                try {
                    lightState = new LcLightState();
                    lightState.fromJSON(new JSONObject(lightStateJson));
                } catch (JSONException e) {
                    // Unreadable JSON is dropped, so the pages start without an initial state, as
                    // they do in the other modes.
                    lightState = null;
                }
            }
        }

        // A mood inside a mood, or a mood as a schedule action, makes no sense: the mood page is
        // shown in standard mode only.
        mPagerAdapter = new LightSelectorPagerAdapter(getSupportFragmentManager(), this,
                mElementIsGroup, mElementIndex, lightState, MODE_STANDARD.equals(mMode));

        mViewPager = (ViewPager) findViewById(R.id.light_selector_pager);
        mViewPager.setAdapter(mPagerAdapter);

        // Set the title indicator
        TitlePageIndicator pageIndicator = (TitlePageIndicator) findViewById(R.id.light_selector_pager_titles);
        pageIndicator.setViewPager(mViewPager);
        pageIndicator.setOnPageChangeListener(this);

        // Set the default page; one the current mode does not show is ignored
        settings = new LightControlSettings(this);
        String defaultScreen = settings.getDefaultColorSelectScreen();
        if (!"".equals(defaultScreen)) {
            int newCurrentItem = Integer.parseInt(defaultScreen);
            // A saved index at or beyond the page count of this mode is ignored, and the pager
            // keeps its first page.
            if (newCurrentItem < mPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(newCurrentItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsUsed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume as well as in onCreate, since onPause clears it.
        mIsUsed = true;
        bindService(new Intent(this, LightControlService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsUsed = false;
        // Pairs with the bind in onResume, so one bind is made and released per resume.
        unbindService(mConnection);
    }

    // ----------------------------------------------------------------------------
    // Options menu
    // ----------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_light_selector, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows only the items the visible page handles, plus Done when a result is expected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int current = mViewPager.getCurrentItem();
        boolean colorPage = (current == LightSelectorPagerAdapter.FRAGMENT_COLOR)
                || (current == LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE);
        boolean moodPage = (current == LightSelectorPagerAdapter.FRAGMENT_MOODS);

        menu.findItem(R.id.menu_save_as_preset).setVisible(colorPage);
        menu.findItem(R.id.menu_add_mood).setVisible(moodPage);
        menu.findItem(R.id.menu_fragment_mood_share).setVisible(moodPage);
        // Done is shown only in mood and schedule mode, the modes that return a result.
        menu.findItem(R.id.menu_light_selector_done).setVisible(!MODE_STANDARD.equals(mMode));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes this activity without a result
                finish();
                break;
            case R.id.menu_light_selector_done:
                returnSelectedLightState();
                break;
            default:
                // The page fragments handle their own items
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // ----------------------------------------------------------------------------
    // Result
    // ----------------------------------------------------------------------------

    /**
     * Builds the light state from the visible page, or returns null when that page has none yet.
     */
    LcLightState getSelectedLightState() {
        LcLightState lightState = null;
        int current = mViewPager.getCurrentItem();

        // The mood page has no case here. It exists only in standard mode, where Done is hidden,
        // so no result is ever taken from it.
        switch (current) {
            case LightSelectorPagerAdapter.FRAGMENT_COLOR: {
                ColorSelectorFragment fragment = (ColorSelectorFragment) mPagerAdapter.getFragment(current);
                // A page whose fragment is not available yields no state, and Done then stays on
                // the screen.
                if (fragment != null) {
                    lightState = new LcLightState(LcLightState.Type.LS_COLOR);
                    lightState.setColor(fragment.getSelectedColor());
                }
                break;
            }
            case LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE: {
                ColorTemperatureFragment fragment = (ColorTemperatureFragment) mPagerAdapter.getFragment(current);
                // A temperature of 0 or less gives no state, which also keeps the division below
                // from dividing by zero. Mireds are 1,000,000 / K, truncated; for example 2700 K
                // gives 370 and 6500 K gives 153.
                if (fragment != null && fragment.getSelectedTemperatureInKelvins() > 0) {
                    // Kelvin to mireds
                    lightState = new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE,
                            1000000 / fragment.getSelectedTemperatureInKelvins());
                }
                break;
            }
            case LightSelectorPagerAdapter.FRAGMENT_PREDEFINED: {
                LsFragmentPredefined fragment = (LsFragmentPredefined) mPagerAdapter.getFragment(current);
                if (fragment != null) {
                    lightState = fragment.getSelectedLightState();
                }
                break;
            }
        }

        return lightState;
    }

    void returnSelectedLightState() {
        LcLightState lightState = getSelectedLightState();

        // Nothing to return yet (e.g. no predefined state loaded): stay on the screen
        if (lightState != null) {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT_POSITION, mPosition);
            // The state travels as a JSON string, and getResultLightState parses it back.
            data.putExtra(KEY_RESULT_LIGHT_STATE, lightState.toJSON().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // ----------------------------------------------------------------------------
    // OnPageChangeListener interface
    // ----------------------------------------------------------------------------

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // Empty by design
    }

    @Override
    public void onPageSelected(int i) {
        // The menu items depend on the visible page
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Empty by design
    }

    // ----------------------------------------------------------------------------
    // Input and result parameters
    // ----------------------------------------------------------------------------

    /**
     * Opens the selector for a light or a group ("element_light" / "element_group"); the pages
     * drive the element directly and no result is returned.
     */
    public static Intent setInputParametersStandard(Intent intent, String elementType, int elementIndex) {
        intent.putExtra(KEY_MODE, MODE_STANDARD);
        intent.putExtra(KEY_ELEMENT_TYPE, elementType);
        intent.putExtra(KEY_ELEMENT_INDEX, elementIndex);
        return intent;
    }

    /**
     * Opens the selector for a mood time slot: the pages start from lightStateJson, and the result
     * echoes position under "key_result_position".
     */
    public static Intent setInputParametersMood(Intent intent, String elementType, int elementIndex, int position, String lightStateJson) {
        intent.putExtra(KEY_MODE, MODE_MOOD);
        intent.putExtra(KEY_ELEMENT_TYPE, elementType);
        intent.putExtra(KEY_ELEMENT_INDEX, elementIndex);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_LIGHT_STATE, lightStateJson);
        return intent;
    }

    /**
     * Opens the selector to pick a schedule action; read the result with getResultLightState.
     */
    public static Intent setInputParametersSchedule(Intent intent, String elementType, int elementIndex) {
        intent.putExtra(KEY_MODE, MODE_SCHEDULE);
        intent.putExtra(KEY_ELEMENT_TYPE, elementType);
        intent.putExtra(KEY_ELEMENT_INDEX, elementIndex);
        return intent;
    }

    /**
     * Returns the light state of a RESULT_OK result, or null when there is none.
     */
    public static LcLightState getResultLightState(Intent data) {
        LcLightState lightState = null;

        // Null data, missing extras, a missing key or unreadable JSON all give null.
        if (data != null && data.getExtras() != null) {
            String lsData = data.getExtras().getString(KEY_RESULT_LIGHT_STATE);
            if (lsData != null) {
                try {
                    lightState = new LcLightState();
                    lightState.fromJSON(new JSONObject(lsData));
                } catch (JSONException e) {
                    lightState = null;
                }
            }
        }

        return lightState;
    }
}
