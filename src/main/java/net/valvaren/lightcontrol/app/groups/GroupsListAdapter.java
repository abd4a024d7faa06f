/*
 * List adapter for Hue groups. Each row has a state icon, the group name, a brightness bar and a
 * power icon. It binds to LightControlService itself, and the owner must call unbind. Power,
 * brightness and rename actions update both the service and the local HueGroup while holding one
 * ReentrantLock. IGroupsAdapter exposes that lock so other code touching the same list can take it
 * too. Two flags report back to the caller: mNeedUpdate after a power toggle asks for a redraw,
 * and mNeedReadAndUpdate after a brightness drag ends asks for a re-read of group state.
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
import net.valvaren.lib.android.ui.adapters.LeftIconTopTextBottomSeekbarRightIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.common.HueStateIconSetter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

public class GroupsListAdapter extends LeftIconTopTextBottomSeekbarRightIconAdapterBase<HueGroup> implements IGroupsAdapter {

	private static final String TAG = "GroupsListAdapter"; 
	
	LightControlService mService;
	final Context mContext;
	public final Lock lock = new ReentrantLock();
	boolean mNeedUpdate;
	boolean mNeedReadAndUpdate;
	LightControlSettings mSettings;
	
	public GroupsListAdapter(Context context, ArrayList<HueGroup> elements) {
		super(context, elements);
		mContext = context;
		mNeedUpdate = false;
		mNeedReadAndUpdate = false;
		mSettings = new LightControlSettings(context);
	  	// mService stays null until the connection callback runs; the power icon and the
	  	// brightness bar do nothing until then.
	  	context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The caller polls this flag and resets it with clearUpdateFlag once it has redrawn.
	 */
	public boolean needUpdate() {
		return mNeedUpdate;
	}
	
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
		icon.setFrameEnabled(mSettings.getColorsIconFrameEnabled());
		
		if(mService != null) {
			// The state icon is drawn from the group together with its bulbs from the service.
			// While unbound, only the frame setting is applied.
			HueBulb[] bulbs = mService.getBulbsForGroupInArrayList(element.getIndex()).toArray(new HueBulb[0]);
			HueStateIconSetter.setHueGroupStateToIcon(element, bulbs, icon);	
		}
		return R.drawable.icon_empty;
	}

	@Override
	protected int getRightIcon(HueGroup element, ImageViewEx icon) {
		// The icon shows the action a tap would take: a group that is on shows the power-off icon.
		return element.getOn()?R.drawable.icon_power_off:R.drawable.icon_power_on;
	}
	
	@Override
	protected void onTextClickAction(int position) {
		Intent ligi = new Intent(mContext, LightsInGroupActivity.class);
		// The group extra carries the group's index on the bridge, not the list position.
		ligi.putExtra("group", mElements.get(position).getIndex());
		mContext.startActivity(ligi);
		SupportLogger.v(TAG, "position: " + position);
	}

	@Override
	protected boolean onTextLongClickAction(int position) {
		showLongClickOptionsDialog(position);
		SupportLogger.v(TAG, "position: " + position);
		return true;
	}
	
	private void showLongClickOptionsDialog(final int position) {  

		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setTitle(mContext.getText(R.string.select_action_text));

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_groups_long_click_action, null);

		final AlertDialog dialog = b.create();

		Button rename = (Button) view.findViewById(R.id.glc_rename);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(position);
				dialog.dismiss();
			}
		});
				
		Button edit = (Button) view.findViewById(R.id.glc_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is null, so no callback follows a save from this dialog.
				GroupLightsDialog gld = new GroupLightsDialog(mContext, mService, mElements.get(position), null);
				gld.show();
				dialog.dismiss();
			}
		});
		
		Button delete = (Button) view.findViewById(R.id.glc_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The group goes to the service for deletion, and mElements is not changed here.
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

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp); 

		editalert.setView(input);	

		editalert.setPositiveButton(mContext.getText(R.string.button_rename_text),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The lock keeps the service call and the local name change from interleaving with
				// other holders of the same lock.
				lock.lock();	
				try {
					mService.setGroupNameAsync(mElements.get(position).getIndex(), input.getText().toString());
					mElements.get(position).setName(input.getText().toString());
				} finally { 
					lock.unlock();
				} 
			}
		});

		editalert.setNegativeButton(mContext.getText(R.string.button_cancel_text), null);

		editalert.show();
	}
	
	@Override
	protected void onLeftIconClickAction(int position) {
		Intent lsIntent = new Intent(mContext, LightSelectorActivity.class);
		lsIntent = LightSelectorActivity.setInputParametersStandard(lsIntent, "element_group", mElements.get(position).getIndex());
		mContext.startActivity(lsIntent);
	}

	@Override
	protected void onRightIconClickAction(int position) {
		if(mService == null) {
			return;
		}
		lock.lock();	

		try {
			boolean state;
			// The state is inverted: a group that is on gets false, one that is off gets true.
			if(mElements.get(position).getOn()) {
				state = false;
			} else {
				state = true;
			}
			mService.setGroupOnState(mElements.get(position).getIndex(), state);
			mElements.get(position).setOn(state);
			// This flag asks the caller to redraw the row so the new power icon appears.
			mNeedUpdate = true;
		} finally {
			lock.unlock();
		}
	}	

	@Override
	protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser, int position){
		if(fromUser && mService != null) {
			lock.lock();
			try {
				// This bound check guards against the list shrinking before the event arrives. An
				// out-of-range position logs a warning instead of throwing.
				if(position<mElements.size()) {
					mService.setGroupBrightness(mElements.get(position).getIndex(), progress, false);
					mElements.get(position).setBrightness(progress);
				} else {
					SupportLogger.w(TAG, "Wrong position!");
				}
			} finally {
				lock.unlock();
			}
		}
	}
	
	@Override
	protected void onSeekBarStartTrackingTouch(SeekBar seekBar, int position) {
		if(mService != null) {
			// Group events stay disabled from touch start until release.
			mService.disableGroupEvents();
		}
	}
	
	@Override
	protected void onSeekBarStopTrackingTouch(SeekBar seekBar, int position) {
		if(mService != null) {
			mService.enableGroupEvents();
		}
		// The flag is set on every release, even while unbound, so the caller re-reads group state
		// after the drag.
		mNeedReadAndUpdate = true;
	}

	/**
	 * Releases the binding made in the constructor, also when the service has not connected yet.
	 */
	public void unbind() {
		mContext.unbindService(mConnection);	
	}

	/** Service stuff */  
	private final ServiceConnection mConnection = new ServiceConnection() {  
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mService = ((LightControlService.LightControlServiceBinder) binder).getService();
		}  

		public void onServiceDisconnected(ComponentName className) {  
			mService = null;  
		}  
	}; 

	@Override
	public Lock getLock() {
		// This is the same lock the click and seek handlers take, and each lock() call must be
		// paired with unlock().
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
