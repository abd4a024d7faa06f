/*
 * Supplies the main pager's pages and works out, from two flags, how many pages exist and which
 * position holds lights, groups, presets, tasks and schedules. The constructor fixes this layout
 * once through PrepareIndexes. getItem creates a fresh fragment for a position and records it in a
 * map so getFragment can return it later, and getPageTitle labels positions with the same mapping.
 * A disabled page is given index 5, which is past every valid position, so it never matches.
 */
package net.valvaren.lightcontrol.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.fragments.FragmentGroups;
import net.valvaren.lightcontrol.app.fragments.FragmentLights;
import net.valvaren.lightcontrol.app.fragments.FragmentPresets;
import net.valvaren.lightcontrol.app.fragments.FragmentSchedules;
import net.valvaren.lightcontrol.app.fragments.FragmentTasks;
import net.valvaren.lightcontrol.service.LightControlService;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    final static int VIEW_LIGHTS_DEFAULT_INDEX = 0;
    final static int VIEW_GROUPS_DEFAULT_INDEX = 1;
    final static int VIEW_PRESETS_DEFAULT_INDEX = 2;
    final static int VIEW_TASKS_DEFAULT_INDEX = 3;
    final static int VIEW_SCHEDULES_DEFAULT_INDEX = 4;
    /**
     * The page count when all five pages are on. It also serves as the index of a disabled page,
     * because it is one past the last valid position.
     */
    final static int FRAGMENTS_COUNT_ALL = 5;

    LightControlService mService;
    
    int mFragmentLightsIndex;
    int mFragmentGroupsIndex;
    int mFragmentPresetsIndex;
    int mFragmentTasksIndex;
    int mFragmentSchedulesIndex;
    
    boolean mTasksEnabled;
    boolean mSchedulesEnabled;
    Context mContext;
    
    /**
     * Maps a position to the fragment most recently created for it. getItem overwrites the entry
     * when the pager recreates that page.
     */
    Map<Integer, Fragment> mFragments;
    
    int mFragmentsCount;

    public MainPagerAdapter(FragmentManager fm, Context context, boolean tasksEnabled, boolean schedulesEnabled) {
        super(fm);
        
        mContext = context;
        mFragments = new HashMap<Integer, Fragment>(3);
        mTasksEnabled = tasksEnabled;
        mSchedulesEnabled = schedulesEnabled;

        PrepareIndexes();
    }

    /**
     * Example: tasks off and schedules on gives a count of 4, with lights at 0, groups at 1,
     * presets at 2, schedules at 3 and tasks at 5. Schedules takes 3 rather than its default 4, so
     * no gap is left.
     */
    void PrepareIndexes() {
        if (!mTasksEnabled && !mSchedulesEnabled) {
            mFragmentsCount = 3;
            
            mFragmentLightsIndex = VIEW_LIGHTS_DEFAULT_INDEX;
            mFragmentGroupsIndex = VIEW_GROUPS_DEFAULT_INDEX;
            mFragmentPresetsIndex = VIEW_PRESETS_DEFAULT_INDEX;
            
            mFragmentTasksIndex = FRAGMENTS_COUNT_ALL;
            mFragmentSchedulesIndex = FRAGMENTS_COUNT_ALL;
        } else if (mTasksEnabled && !mSchedulesEnabled) {
            mFragmentsCount = 4;
            
            mFragmentLightsIndex = VIEW_LIGHTS_DEFAULT_INDEX;
            mFragmentGroupsIndex = VIEW_GROUPS_DEFAULT_INDEX;
            mFragmentPresetsIndex = VIEW_PRESETS_DEFAULT_INDEX;
            mFragmentTasksIndex = VIEW_TASKS_DEFAULT_INDEX;
            
            mFragmentSchedulesIndex = FRAGMENTS_COUNT_ALL;
        } else if (!mTasksEnabled && mSchedulesEnabled) {
            mFragmentsCount = 4;
            
            mFragmentLightsIndex = VIEW_LIGHTS_DEFAULT_INDEX;
            mFragmentGroupsIndex = VIEW_GROUPS_DEFAULT_INDEX;
            mFragmentPresetsIndex = VIEW_PRESETS_DEFAULT_INDEX;
            mFragmentSchedulesIndex = 3;
            
            mFragmentTasksIndex = FRAGMENTS_COUNT_ALL;
        } else if (mTasksEnabled && mSchedulesEnabled) {
            mFragmentsCount = FRAGMENTS_COUNT_ALL;
            
            mFragmentLightsIndex = VIEW_LIGHTS_DEFAULT_INDEX;
            mFragmentGroupsIndex = VIEW_GROUPS_DEFAULT_INDEX;
            mFragmentPresetsIndex = VIEW_PRESETS_DEFAULT_INDEX;
            mFragmentTasksIndex = VIEW_TASKS_DEFAULT_INDEX;
            mFragmentSchedulesIndex = VIEW_SCHEDULES_DEFAULT_INDEX;
        }
    }
    
    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        
        // Indexes are tested in order. Disabled pages sit at 5 and getCount bounds the positions,
        // so each position below the count matches exactly one branch. The fallback fragment is
        // not stored in the map.
        if (i == mFragmentLightsIndex) {
            fragment = new FragmentLights();
            mFragments.put(i, fragment);
        } else if (i == mFragmentGroupsIndex) {
            fragment = new FragmentGroups();
            mFragments.put(i, fragment);
        } else if (i == mFragmentPresetsIndex) {
            fragment = new FragmentPresets();
            mFragments.put(i, fragment);
        } else if (i == mFragmentTasksIndex) {
            fragment = new FragmentTasks();
            mFragments.put(i, fragment);
        } else if (i == mFragmentSchedulesIndex) {
            fragment = new FragmentSchedules();
            mFragments.put(i, fragment);
        } else {
            fragment = new FragmentPresets();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentsCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the mapping gets a one-based label such as "View 6" for position 5.
        CharSequence title =
                position == mFragmentLightsIndex ? mContext.getText(R.string.lights_text) :
                position == mFragmentGroupsIndex ? mContext.getText(R.string.groups_text) :
                position == mFragmentPresetsIndex ? mContext.getText(R.string.presets_text) :
                position == mFragmentTasksIndex ? mContext.getText(R.string.tasks_text) :
                position == mFragmentSchedulesIndex ? mContext.getText(R.string.schedules_text) :
                "View " + (position + 1);
        
        return title;
    }
    
    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }
    
    public void setService(LightControlService service) {
        mService = service;
    }
}
