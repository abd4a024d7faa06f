/*
 * Shows a list of Hue groups. Each row has a name, a brightness seek bar, a state icon on the left
 * and power-off and power-on icons on the right. Each user action on a row is sent to the bound
 * LightControlService, and brightness, power and rename changes are also copied into the matching
 * HueGroup in mElements while the shared lock is held. After a power change or a seek bar release,
 * the adapter raises one of two flags. The owner polls these flags through IGroupsAdapter and
 * clears them. The constructor binds the service, and only unbind() releases that binding.
 */
package net.valvaren.lightcontrol.app.groups;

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

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.LeftIconTopTextBottomSeekbarRightDualIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.common.HueStateIconSetter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

public class GroupsListDualIconAdapter extends LeftIconTopTextBottomSeekbarRightDualIconAdapterBase<HueGroup> implements
		IGroupsAdapter {

	private static final String TAG = GroupsListDualIconAdapter.class.getSimpleName();

	/**
	 * Set and cleared only by the mConnection callbacks.
	 */
	LightControlService mService;
	final Context mContext;
	/**
	 * Raised after a power toggle; the owner reads it with needUpdate() and resets it with
	 * clearUpdateFlag().
	 */
	boolean mNeedUpdate;
	/**
	 * Raised when the user lets go of the seek bar; read with needReadAndUpdate() and reset with
	 * clearReadAndUpdate().
	 */
	boolean mNeedReadAndUpdate;

	LightControlSettings mSettings;
	/**
	 * The adapter holds this lock around each write to mElements caused by a user action, and
	 * getLock(), lock() and unlock() expose the same lock so the owner can hold it while reading
	 * or refilling the list.
	 */
	public final Lock lock = new ReentrantLock();

	public GroupsListDualIconAdapter(Context context, ArrayList<HueGroup> items) {
		super(context, items);
		mContext = context;
		mNeedUpdate = false;
		mNeedReadAndUpdate = false;
		mSettings = new LightControlSettings(context);

		// Binding is asynchronous, so mService stays null until onServiceConnected runs; the power
		// icons and the brightness bar do nothing until then.
		Intent intent = new Intent(context, LightControlService.class);
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean needUpdate() {
		return mNeedUpdate;
	}

	@Override
	public void clearUpdateFlag() {
		mNeedUpdate = false;
	}

	@Override
	protected String getText(HueGroup element) {
		return element.getName();
	}

	@Override
	protected int getSeekBarPosition(HueGroup element, SeekBar seekBar) {
		return element.getBrightness();
	}

	@Override
	protected int getLeftIcon(HueGroup element, ImageViewEx icon) {
		// The frame setting is read again on every row draw, so a change shows up on the next
		// redraw.
		icon.setFrameEnabled(mSettings.getColorsIconFrameEnabled());

		if (mService != null) {
			// The group's bulbs come from the service by the group's bridge index, not by its list
			// position.
			HueBulb[] hueBulbsArray = mService.getBulbsForGroupInArrayList(element.getIndex()).toArray(new HueBulb[0]);
			HueStateIconSetter.setHueGroupStateToIcon(element, hueBulbsArray, icon);
		}
		// icon_empty is returned on every path; the group's state is drawn straight onto the view,
		// and only once the service is bound.
		return R.drawable.icon_empty;
	}

	@Override
	protected void onTextClickAction(int position) {
		Intent ligi = new Intent(mContext, LightsInGroupActivity.class);
		// Sends the group's bridge index; LightsInGroupActivity reads it back with
		// getInt("group").
		ligi.putExtra("group", mElements.get(position).getIndex());
		mContext.startActivity(ligi);
		SupportLogger.v(TAG, "position: " + position);
	}

	@Override
	protected boolean onTextLongClickAction(final int position) {

		showLongClickOptionsDialog(position);

		SupportLogger.v(TAG, "position: " + position);
		// Returning true reports the long click as handled.
		return true;
	}

	private void showLongClickOptionsDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getText(R.string.select_action_text));
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_groups_long_click_action, null);
		// The dialog is created before the button listeners are attached so that each listener can
		// dismiss it.
		final AlertDialog dialog = builder.create();
		Button button;

		button = (Button) view.findViewById(R.id.glc_rename);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(position);

				dialog.dismiss();
			}
		});

		button = (Button) view.findViewById(R.id.glc_edit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener means no callback reaches this adapter when the group's lights
				// are changed.
				GroupLightsDialog gld = new GroupLightsDialog(mContext, mService, mElements.get(position), null);
				gld.show();

				dialog.dismiss();
			}
		});

		button = (Button) view.findViewById(R.id.glc_delete);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the service is told to delete; mElements is not changed here.
				mService.deleteGroup(mElements.get(position));
				dialog.dismiss();
			}
		});

		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	private void showRenameDialog(final int position) {
		AlertDialog.Builder editalert = new AlertDialog.Builder(mContext);

		editalert.setTitle(mContext.getText(R.string.dialog_rename_group_title));
		editalert.setMessage(R.string.new_name_text);

		final EditTextEx input = new EditTextEx(mContext);
		input.setTextManagamentEnabled(true, "New group");
		input.setTextEx(mElements.get(position).getName());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);

		editalert.setPositiveButton(mContext.getText(R.string.button_rename_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						lock.lock();
						try {
							// The service gets the new name first, and then the local copy is
							// renamed, both while the lock is held.
							mService.setGroupNameAsync(mElements.get(position).getIndex(), input.getText().toString());
							mElements.get(position).setName(input.getText().toString());

						} finally {
							lock.unlock();
						}
					}
				});

		// A null listener means Cancel just closes the dialog.
		editalert.setNegativeButton(mContext.getText(R.string.button_cancel_text), null);

		editalert.show();
	}

	@Override
	protected void onLeftIconClickAction(int position) {

		Intent lsIntent = new Intent(mContext, LightSelectorActivity.class);
		lsIntent = LightSelectorActivity.setInputParametersStandard(lsIntent, "element_group",
				mElements.get(position).getIndex());
		mContext.startActivity(lsIntent);
	}

	@Override
	protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser, int position) {
		// Checking fromUser skips progress changes made in code, for example while rows are bound,
		// so redraws do not send brightness commands.
		if (fromUser && mService != null) {
			lock.lock();
			try {
				// When the position is past the end of the list, a warning is logged instead of
				// reading mElements.
				if (position < mElements.size()) {
					// set the new state
					mService.setGroupBrightness(mElements.get(position).getIndex(), progress, false);

					// update the state to the buffer
					mElements.get(position).setBrightness(progress);

				} else {
					SupportLogger.w(TAG, String.format("Wrong position <%d>!", position));
				}
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	protected void onSeekBarStartTrackingTouch(SeekBar seekBar, int position) {
	}

	@Override
	protected void onSeekBarStopTrackingTouch(SeekBar seekBar, int position) {
		// While dragging, only the local brightness is updated; the release asks the owner to read
		// the state back from the service.
		mNeedReadAndUpdate = true;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
			mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Releases the binding made in the constructor; the adapter never calls this itself.
	 */
	public void unbind() {
		// Released also when the service never connected, or was disconnected.
		mContext.unbindService(mConnection);
	}

	@Override
	protected int getRightIconOne(HueGroup element, ImageViewEx icon) {
		// Icon one turns the group off and icon two turns it on.
		return R.drawable.icon_power_off;
	}

	@Override
	protected void onRightIconOneClickAction(int position) {
		if (mService == null) {
			return;
		}
		lock.lock();
		try {
			mService.setGroupOnState(mElements.get(position).getIndex(), false);
			mElements.get(position).setOn(false);
			// Asks the owner to refresh the list on its next poll.
			mNeedUpdate = true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected int getRightIconTwo(HueGroup element, ImageViewEx icon) {
		return R.drawable.icon_power_on;
	}

	@Override
	protected void onRightIconTwoClickAction(int position) {
		if (mService == null) {
			return;
		}
		lock.lock();
		try {
			mService.setGroupOnState(mElements.get(position).getIndex(), true);
			mElements.get(position).setOn(true);
			mNeedUpdate = true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Lock getLock() {
		return lock;
	}

	@Override
	public void lock() {
		lock.lock();
	}

	@Override
	public void unlock() {
		lock.unlock();
	}

	@Override
	public boolean needReadAndUpdate() {
		return mNeedReadAndUpdate;
	}

	@Override
	public void clearReadAndUpdate() {
		mNeedReadAndUpdate = false;
	}
}
