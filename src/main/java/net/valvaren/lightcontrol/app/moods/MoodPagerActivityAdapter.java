package net.valvaren.lightcontrol.app.moods;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.app.moods.fragments.MoodColorSelectFragment;
import net.valvaren.lightcontrol.app.moods.fragments.MoodTimedFragment;
import net.valvaren.lightcontrol.common.types.LcLightState;

/**
 * Pager for the mood editor with two tabs: color selection and timed slots. It keeps the fragments
 * it creates so the host can reach them by tab index.
 */
public class MoodPagerActivityAdapter extends FragmentStatePagerAdapter {
    // Tab index for every fragment
    public static final int FRAGMENT_COLOR_SELECT   = 0;
    public static final int FRAGMENT_TIME_SELECT    = 1;

    // There are only two fragments/tabs to be visualized
    static final int NUMBER_OF_FRAGMENTS    = 2;
    /**
     * Nothing in this class reads these fragment ids.
     */
    int fragmentIds[];
    FragmentManager mFm;
    Context             mContext;
    boolean             mIsGroup;
    int                 mElementIndex;
    LcLightState        mLightState;
    Map<Integer, Fragment> mFragments;

    public MoodPagerActivityAdapter(FragmentManager fm, Context context,
            boolean isGroup, int elementIndex, LcLightState lightState) {
        super(fm);

        mFm = fm;
        mContext = context;
        mIsGroup = isGroup;
        mElementIndex = elementIndex;
        mLightState = lightState;
        // Filled by instantiateItem, so getFragment also finds a tab's fragment that the pager
        // restored (after a rotation) and returns null only for one not shown yet.
        mFragments = new HashMap<Integer, Fragment>();
    }

    /*
     * Called to instantiate the Fragment corresponding to the provided
     * position when needed
     *
     * @see
     * android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case FRAGMENT_COLOR_SELECT:
                // The color tab gets the element index, the group flag and the starting light
                // state through its constructor.
                return new MoodColorSelectFragment(mElementIndex, mIsGroup, mLightState);

            case FRAGMENT_TIME_SELECT:
                MoodTimedFragment moodTimedFragment = new MoodTimedFragment();
                // Set index of the element in selected preset
                moodTimedFragment.setElementInfo(mIsGroup, mElementIndex);
                return moodTimedFragment;

            default:
                // Unknown positions get a fresh fragment
                return new MoodColorSelectFragment();
        }
    }

    /*
     * Records the fragment shown at each tab, including one the pager restored from saved state
     * without calling getItem.
     *
     * @see
     * android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    /*
     * Returns the number of pages available.
     *
     * @see
     * android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Must stay in step with the tab index constants above, or tabs go missing or land in the
        // default branch.
        return NUMBER_OF_FRAGMENTS;
    }

    /*
     * Returns the char sequence that represents the title of the page.
     *
     * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String page_title = null;

        switch (position) {
            case FRAGMENT_COLOR_SELECT:
                page_title = "Color";
                break;

            case FRAGMENT_TIME_SELECT:
                page_title = "Time";
                break;

            default:
                // Fallback titles are 1-based, so position 2 gives "View 3".
                page_title = "View " + (position + 1);
        }

        return page_title;
    }

    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }
}
