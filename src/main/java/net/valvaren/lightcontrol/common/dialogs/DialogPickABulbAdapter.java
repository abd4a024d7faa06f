package net.valvaren.lightcontrol.common.dialogs;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.TextIconAddapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.philips.hue.common.types.HueBulb;

/**
 * This is the adapter for the bulb list in the pick a bulb dialog. It is extended
 * from TextIconAddapterBase.
 *
 */
public class DialogPickABulbAdapter extends TextIconAddapterBase<HueBulb>
{
    // Variables
    boolean mNeedUpdate;
    Context mContex;
    int mPosition;

    public DialogPickABulbAdapter(Context context, ArrayList<HueBulb> items)
    {
        // The two false flags are passed to the base adapter unchanged; their meaning lives in
        // TextIconAddapterBase.
        super(context, items, false, false);

        mContex = context;
        // Nothing in this class sets the flag to true, so getNeedUpdate returns false unless the
        // base class or a caller changes it.
        mNeedUpdate = false;
    }

    /**
     * Get the associated text for the element.
     *
     * Must override.
     *
     * @param element This is the element for which text should be returned.
     * @param text This is the view in which the text will be set.
     *
     * @return String that represent the corresponding the element .
     */
    @Override
    protected String getText(HueBulb element, TextView text)
    {
        return element.getName();
    }

    /**
     * Get the icon for the element.
     *
     * Must override.
     *
     * @param element This is the element for which icon should be returned.
     * @param icon This is the view in which the icon will be set.
     *
     * @return Drawable resource ID for the corresponding element.
     */
    @Override
    protected int getIcon(HueBulb element, ImageViewEx icon)
    {
        // Every bulb shows the same placeholder icon.
        return R.drawable.empty_icon;
    }

    /**
     * This is the action on which item text will be tapped.
     *
     * Must override.
     *
     * @param position This is the item which text has been tapped.
     */
    @Override
    protected void onTextClickAction(int position)
    {
    }

    /**
     * This is the action on which item icon will be tapped.
     *
     * Must override.
     *
     * @param position This is the item which icon has been tapped.
     */
    @Override
    protected void onIconClickAction(int position)
    {

    }

    /***
     * This method will return if the inner content has been updated
     * and so a refresh is needed.
     *
     * @return true if a refresh it is needed.
     */
    public boolean getNeedUpdate()
    {
        return mNeedUpdate;
    }

    /***
     * This is a method to help clear the need update flag.
     *
     */
    public void clearNeedUpdate()
    {
        mNeedUpdate = false;
    }
}
