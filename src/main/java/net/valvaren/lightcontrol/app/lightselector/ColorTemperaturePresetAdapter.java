/*
 * Adapts a list of color-temperature presets into icon-and-text rows, each labelled with its
 * temperature in kelvin and drawn with the entry's own icon resource. Clicks on text or icon do
 * nothing, and isSelected always answers false.
 */
package net.valvaren.lightcontrol.app.lightselector;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextAdapterBase;
import net.valvaren.lightcontrol.common.CtPresetEntry;

public class ColorTemperaturePresetAdapter extends IconTextAdapterBase<CtPresetEntry> {
    boolean mNeedUpdate;
    int mPosition;
    Context mContex;

    public ColorTemperaturePresetAdapter(Context context,
            ArrayList<CtPresetEntry> items) {
        super(context, items, false, false);
        mContex = context;
        mNeedUpdate = false;
    }

    @Override
    protected String getText(CtPresetEntry element) {
        // A preset whose getCt gives 2700 is labelled "2700 K".
        return String.format("%d K", element.getCt());
    }

    @Override
    protected int getIcon(ImageView icon, CtPresetEntry element) {
        return element.getIconResourceId();
    }

    @Override
    protected int getSelectedBackgroundColor(CtPresetEntry element) {
        // Transparent, so any selected-row background adds no color.
        return Color.TRANSPARENT;
    }

    @Override
    protected void onTextClickAction(int position) {
    }

    @Override
    protected void onIconClickAction(int position) {
    }

    @Override
    protected boolean isSelected(CtPresetEntry element) {
        return false;
    }

    public boolean getNeedUpdate() {
        return mNeedUpdate;
    }

    public void clearNeedUpdate() {
        mNeedUpdate = false;
    }
}
