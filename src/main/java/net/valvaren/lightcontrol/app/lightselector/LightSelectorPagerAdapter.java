package net.valvaren.lightcontrol.app.lightselector;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.app.lightselector.fragments.ColorSelectorFragment;
import net.valvaren.lightcontrol.app.lightselector.fragments.ColorTemperatureFragment;
import net.valvaren.lightcontrol.app.lightselector.fragments.LsFragmentPredefined;
import net.valvaren.lightcontrol.app.lightselector.fragments.MoodFragment;
import net.valvaren.lightcontrol.common.types.LcLightState;

/**
 * Pager for the light selector: color, color temperature, predefined states and, when enabled,
 * moods. The order matches the values of the pref_ls_pager_def_screen arrays. It keeps the
 * fragment shown at each tab so the host can reach them by tab index.
 */
public class LightSelectorPagerAdapter extends FragmentStatePagerAdapter {
    // Tab index for every fragment
    public static final int FRAGMENT_COLOR              = 0;
    public static final int FRAGMENT_COLOR_TEMPERATURE  = 1;
    public static final int FRAGMENT_PREDEFINED         = 2;
    public static final int FRAGMENT_MOODS              = 3;

    /**
     * Moods must stay the last tab: without moods the count is 3, so only positions 0 to 2 are
     * used and FRAGMENT_MOODS is never requested.
     */
    static final int NUMBER_OF_FRAGMENTS_WITH_MOODS     = 4;
    static final int NUMBER_OF_FRAGMENTS_WITHOUT_MOODS  = 3;

    FragmentManager     mFm;
    Context             mContext;
    boolean             mIsGroup;
    int                 mElementIndex;
    LcLightState        mLightState;
    boolean             mShowMoods;
    Map<Integer, Fragment> mFragments;

    public LightSelectorPagerAdapter(FragmentManager fm, Context context,
            boolean isGroup, int elementIndex, LcLightState lightState, boolean showMoods) {
        super(fm);

        mFm = fm;
        mContext = context;
        mIsGroup = isGroup;
        mElementIndex = elementIndex;
        mLightState = lightState;
        mShowMoods = showMoods;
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
        // Each call builds a new fragment. The pager calls this only for a position that has no
        // fragment yet.
        switch (i) {
            case FRAGMENT_COLOR:
                return new ColorSelectorFragment(mElementIndex, mIsGroup, mLightState);

            case FRAGMENT_COLOR_TEMPERATURE:
                return new ColorTemperatureFragment(mElementIndex, mIsGroup, mLightState);

            case FRAGMENT_PREDEFINED:
                return new LsFragmentPredefined(mElementIndex, mIsGroup, mLightState);

            case FRAGMENT_MOODS:
                return new MoodFragment(mElementIndex, mIsGroup);

            // Any other position falls back to a colour fragment.
            default:
                return new ColorSelectorFragment(mElementIndex, mIsGroup, mLightState);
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
        // For a position that already has a fragment, super returns that fragment. The map
        // therefore holds the fragment actually shown, not always one made by getItem.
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
        return mShowMoods ? NUMBER_OF_FRAGMENTS_WITH_MOODS : NUMBER_OF_FRAGMENTS_WITHOUT_MOODS;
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
            case FRAGMENT_COLOR:
                page_title = "Color";
                break;

            case FRAGMENT_COLOR_TEMPERATURE:
                page_title = "Color temperature";
                break;

            case FRAGMENT_PREDEFINED:
                page_title = "Predefined";
                break;

            case FRAGMENT_MOODS:
                page_title = "Moods";
                break;

            // Positions past the known tabs get a one-based title; position 4 gives "View 5".
            default:
                page_title = "View " + (position + 1);
        }

        return page_title;
    }

    /**
     * Returns null for a tab the pager has not instantiated yet.
     */
    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }
}
