/*
 * Backs a list of Hue bulbs, one row per bulb, showing its name, a brightness seek bar, a state
 * icon on the left and a power toggle on the right. Row actions go to a LightControlService that
 * the constructor binds. Power, brightness and rename changes are sent to the service
 * asynchronously. The cached HueBulb in mElements is updated at once under the public lock, so the
 * row redraws without waiting for the bridge. A power toggle raises mNeedUpdate; the owner can
 * poll needUpdate and reset it with clearUpdateFlag, and must call unbind when it is done with the
 * adapter.
 */
package net.valvaren.lightcontrol.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.LeftIconTopTextBottomSeekbarRightIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.common.HueStateIconSetter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;

public class SingleLightListAdapter extends LeftIconTopTextBottomSeekbarRightIconAdapterBase<HueBulb> {
    /**
     * Held around every change to a bulb in mElements made by the rename, power and brightness
     * handlers; it is public so other code can take the same lock while it reads or changes the
     * list.
     */
    public final Lock lock = new ReentrantLock();
    final Context mContext;
    /**
     * Set only by a power toggle and reset only by clearUpdateFlag; renames and brightness changes
     * leave it unchanged.
     */
    boolean mNeedUpdate;
    LightControlSettings mSettings;
    /**
     * Stays null until onServiceConnected runs, and again after a disconnect; the power toggle and
     * the brightness bar do nothing then.
     */
    LightControlService mService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's onBind to return a LightControlServiceBinder; any
            // other binder throws ClassCastException here.
            LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    public SingleLightListAdapter(Context context, ArrayList<HueBulb> items) {
        super(context, items);

        mContext = context;
        mNeedUpdate = false;
        mSettings = new LightControlSettings(context);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // unbind() is called.
        context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean needUpdate() {
        return mNeedUpdate;
    }

    public void clearUpdateFlag() {
        mNeedUpdate = false;
    }

    @Override
    protected String getText(HueBulb element) {
        return element.getName();
    }

    @Override
    protected int getSeekBarPosition(HueBulb element, SeekBar seekBar) {
        return element.getBrightness();
    }

    @Override
    protected int getLeftIcon(HueBulb element, ImageViewEx leftIcon) {
        // The frame setting is read again each time a row's icon is built, so a settings change
        // shows on the next redraw.
        leftIcon.setFrameEnabled(mSettings.getColorsIconFrameEnabled());
        HueStateIconSetter.setHueBulbStateToIcon(element, leftIcon);
        // The bulb's state image is drawn straight into leftIcon by HueStateIconSetter, and the
        // returned resource is only an empty drawable.
        return R.drawable.icon_empty;
    }

    @Override
    protected int getRightIcon(HueBulb element, ImageViewEx rightIcon) {
        // The icon shows the action a tap will take: a bulb that is on shows the power-off icon.
        return (element.getOn()) ? R.drawable.icon_power_off : R.drawable.icon_power_on;
    }

    @Override
    protected void onTextClickAction(int position) {
        showRenameDialog(position);
    }

    @Override
    protected boolean onTextLongClickAction(final int position) {
        showLongClickOptionsDialog(position);

        return true;
    }

    private void showLongClickOptionsDialog(final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(mContext.getText(R.string.select_action_text));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View customView = inflater.inflate(R.layout.dialog_bulbs_long_click_action, null);

        // The dialog is created before the button listeners are attached, so each listener can
        // dismiss it; the custom view is attached afterwards with no padding.
        final AlertDialog dialog = alert.create();

        Button mButtonRename = (Button) customView.findViewById(R.id.blc_rename);
        mButtonRename.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(position);
                dialog.dismiss();
            }
        });

        Button mButtonDelete = (Button) customView.findViewById(R.id.blc_delete);
        mButtonDelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bridge is addressed by the bulb's own index, not by its position in the
                // list; the entry stays in mElements here.
                mService.deleteBulb(mElements.get(position).getIndex());
                dialog.dismiss();
            }
        });

        dialog.setView(customView, 0, 0, 0, 0);
        dialog.show();
    }


    private void showRenameDialog(final int position) {
        AlertDialog.Builder editalert = new AlertDialog.Builder(mContext);
        //set title
        editalert.setTitle(mContext.getText(R.string.single_light_list_adapter_rename_dlg_title));

        //set message
        editalert.setMessage(mContext.getText(R.string.single_light_list_adapter_rename_dlg_message));

        //Add edittext
        final EditTextEx input = new EditTextEx(mContext);
        input.setTextManagamentEnabled(true, (String) mContext
                .getText(R.string.philips_hue_bulb_default_text));
        // The field opens holding the bulb's current name.
        input.setText(mElements.get(position).getName());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        editalert.setView(input);

        //Add ok button
        editalert.setPositiveButton(mContext.getText(R.string.button_rename_text), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                lock.lock();
                try {
                    // The new name goes to the bridge and into the cached bulb together;
                    // mNeedUpdate is not raised for a rename.
                    mService.setBulbNameAsync(mElements.get(position).getIndex(), input.getText().toString());
                    mElements.get(position).setName(input.getText().toString());
                } finally {
                    lock.unlock();
                }
            }
        });

        //Add cancel button
        editalert.setNegativeButton(mContext.getText(R.string.button_cancel_text), null);

        //show dialog
        editalert.show();
    }

    @Override
    protected void onLeftIconClickAction(int position) {

        Intent i = new Intent(mContext, LightSelectorActivity.class);
        // The selector receives the key "element_light" and the bulb's bridge index, not its list
        // position.
        i = LightSelectorActivity.setInputParametersStandard(i, "element_light", mElements.get(position).getIndex());

        mContext.startActivity(i);
    }

    @Override
    protected void onRightIconClickAction(int position) {
        // With no bound service the tap is dropped and the cached state is left as it was.
        if (mService == null) {
            return;
        }
        lock.lock();
        try {
            boolean newState;
            // Flips the current state: on becomes false and off becomes true.
            newState = mElements.get(position).getOn() ? false : true;
            mService.setBulbOnAsync(mElements.get(position).getIndex(), newState);

            // The cache is flipped after the request, so the next getRightIcon shows the opposite
            // icon; mNeedUpdate tells the owner to refresh.
            mElements.get(position).setOn(newState);
            mNeedUpdate = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser, int position) {
        // A position set by code, such as when a row is drawn, arrives with fromUser false and is
        // not sent back to the bridge. Each step of a drag sends its own request.
        if (fromUser && mService != null) {
            lock.lock();
            try {
                // The progress value is passed on unchanged as brightness, so its range is the
                // seek bar's range.
                mService.setBulbBrightnessAsync(mElements.get(position).getIndex(), progress);
                mElements.get(position).setBrightness(progress);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Left empty because brightness is already sent on every progress change, not when the drag
     * ends.
     */
    @Override
    protected void onSeekBarStartTrackingTouch(SeekBar seekBar, int position) {

    }

    @Override
    protected void onSeekBarStopTrackingTouch(SeekBar seekBar, int position) {

    }

    /**
     * Releases the binding made in the constructor, also when the service has not connected yet
     * or was disconnected.
     */
    public void unbind() {
        // Android throws IllegalArgumentException when unbinding a connection that is no longer
        // bound, so call this once per adapter.
        mContext.unbindService(mConnection);
    }
}
