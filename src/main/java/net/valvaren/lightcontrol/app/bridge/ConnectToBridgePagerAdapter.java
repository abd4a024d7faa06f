/*
 * Supplies the bridge screen's ViewPager with two pages, a local fragment and a remote fragment,
 * each with a title taken from resources. Every fragment created for position 0 or 1 is remembered
 * in mFragments, so getFragment can return the instance last made for that position.
 */
package net.valvaren.lightcontrol.app.bridge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.bridge.fragments.FragmentLocal;
import net.valvaren.lightcontrol.app.bridge.fragments.FragmentRemote;

public class ConnectToBridgePagerAdapter extends FragmentStatePagerAdapter {

    static final int VIEW_LOCAL = 0;
    static final int VIEW_REMOTE = VIEW_LOCAL + 1;
    /**
     * These values work out to VIEW_LOCAL 0, VIEW_REMOTE 1 and a page count of 2.
     */
    static final int FRAGMENTS_COUNT = VIEW_REMOTE + 1;

    Context mContext;
    Map<Integer, Fragment> mFragments;

    public ConnectToBridgePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mFragments = new HashMap<>(3);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        switch(i) {
            case VIEW_LOCAL:
                fragment = new FragmentLocal();
                // FragmentStatePagerAdapter may call getItem again after a page was destroyed; the
                // map entry is then replaced by the new instance.
                mFragments.put(i, fragment);
                break;
            case VIEW_REMOTE:
                fragment = new FragmentRemote();
                mFragments.put(i, fragment);
                break;
            // With a count of 2 this branch is not reached by the pager; its fragment is not
            // stored in the map.
            default:
                fragment = new FragmentLocal();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENTS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;

        switch (position) {
            case VIEW_LOCAL:
                title = mContext.getText(R.string.actb_fragment_name_local);
                break;
            case VIEW_REMOTE:
                title = mContext.getText(R.string.actb_fragment_name_remote);
                break;
            default:
                // For example, position 2 gives "View 3".
                title = "View " + (position + 1);
        }

        return title;
    }

    public Fragment getFragment(int index) {
        // Returns null for a position whose fragment has not been created yet.
        return mFragments.get(index);
    }
}
