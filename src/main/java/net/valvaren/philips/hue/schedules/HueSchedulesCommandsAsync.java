/*
 * Runs the schedule commands on new background threads and reports each outcome as a schedule
 * event. Success or failure and any PhaException go to the listener instead of being thrown. Each
 * call starts its thread immediately and overwrites mTaskThread, and the listener is called from
 * that thread.
 */
package net.valvaren.philips.hue.schedules;

import java.util.ArrayList;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;
import net.valvaren.philips.hue.events.OnPhScheduleEvent;
import net.valvaren.philips.hue.events.OnPhScheduleEventSource;

public class HueSchedulesCommandsAsync extends HueSchedulesCommands {
	private static final String TAG = "HueSchedulesCommandsAsync";
	protected Thread mTaskThread;
	/**
	 * Each instance has its own event source, created at field initialization before the
	 * constructor body runs.
	 */
	protected OnPhScheduleEventSource mPhScheduleEventSource = new OnPhScheduleEventSource();

	public HueSchedulesCommandsAsync(String bridgeAddress, String port, String username) {
		super(bridgeAddress, port, username);
	}
	
	public void setOnPhScheduleUpdateListener(OnPhScheduleEvent listener) {
		mPhScheduleEventSource.setListener(listener);
	}
	
	public void removeOnPhScheduleUpdateListener(OnPhScheduleEvent listener) {
		mPhScheduleEventSource.removeListener(listener);
	}
	
	public void getAllSchedulesAsync() {
		mTaskThread = new Thread(new Runnable() {
			public void run() {
				try {
					// getFullSchedulesInfo has already dropped any schedule whose fetch failed, so
					// a success may list fewer schedules than the bridge holds.
					ArrayList<HueSchedule> list = getFullSchedulesInfo();
					mPhScheduleEventSource.fireSchedulesListResolved(true, list, null);
				} catch(PhaException ex) {
					SupportLogger.w(TAG, ex);
					// On failure, listeners still get a non-null, empty list.
					mPhScheduleEventSource.fireSchedulesListResolved(false, new ArrayList<HueSchedule>(), ex);
				}
			}
		});
		mTaskThread.start(); 
	}
	
	public void addSchedulesAsync(final HueSchedule schedule) {
		mTaskThread = new Thread(new Runnable() {
			public void run() {
				try {
					HueSchedule result = createSchedule(schedule);
					mPhScheduleEventSource.fireOnPhScheduleAdded(true, result, null);
				} catch(PhaException ex) {
					SupportLogger.w(TAG, ex);
					// A failed add reports a null schedule alongside the exception.
					mPhScheduleEventSource.fireOnPhScheduleAdded(false, null, ex);
				} 
			}
		});
		mTaskThread.start(); 
	}
	
	/**
	 * Reported as an added schedule, which replaces the one of the same id in the listeners' lists.
	 */
	public void editSchedulesAsync(final HueSchedule schedule) {
		mTaskThread = new Thread(new Runnable() {
			public void run() {
				try {
					HueSchedule result = editSchedule(schedule);
					mPhScheduleEventSource.fireOnPhScheduleAdded(true, result, null);
				} catch(PhaException ex) {
					SupportLogger.w(TAG, ex);
					mPhScheduleEventSource.fireOnPhScheduleAdded(false, null, ex);
				} 
			}
		});
		mTaskThread.start(); 
	}
	
	public void deleteSchedulesAsync(final String id) {
		mTaskThread = new Thread(new Runnable() {
			public void run() {
				try {
					deleteSchedule(id);
					// The id is reported on both paths, so the listener can match the outcome to
					// the request.
					mPhScheduleEventSource.fireOnPhScheduleDeleted(true, id, null);
				} catch(PhaException ex) {
					SupportLogger.w(TAG, ex);
					mPhScheduleEventSource.fireOnPhScheduleDeleted(false, id, ex);
				}
			}
		});
		mTaskThread.start();
	}
}
