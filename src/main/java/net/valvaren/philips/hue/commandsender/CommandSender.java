/*
 * Spaces out queued commands according to their type. A java.util.Timer fires every
 * TICK_TIME_IN_MS and posts a message to mHandler, so senderTask runs on the Looper thread that
 * built the sender, not on the timer thread. Each run counts mNextCommandTickCounter down. When it
 * reaches zero, the next command is polled, its thread is started if it has one, and the counter
 * is reloaded from the command's type.
 */
package net.valvaren.philips.hue.commandsender;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import net.valvaren.lib.android.log.SupportLogger;

public class CommandSender {

	static final String	TAG = CommandSender.class.getSimpleName();
	static final int TICK_TIME_IN_MS = 80;	// 80 Ms
	static final int BULB_COMMAND_TICKS = 1;	// 80 Ms
	static final int GROUP_COMMAND_TICKS = 8;	// 640 Ms
	static final int QUEUE_SIZE = 1000;

	ArrayBlockingQueue<Command> mQueue;
	Timer mTimer;
	public Handler mHandler;

	Command mActiveCommand;
	boolean mWaitForCompleteion;
	int mNextCommandTickCounter;

	public CommandSender(){
		SupportLogger.d(TAG, "CommandSender()");
		mQueue = new ArrayBlockingQueue<Command>(QUEUE_SIZE);
		mWaitForCompleteion = false;
		mNextCommandTickCounter = 1;
		startTimer();
	}

	public void stopCommandSender() {
		SupportLogger.i(TAG, "stopCommandSender()");
		stopTimer();
	}

	/**
	 * Drops the command with a warning instead of throwing when all QUEUE_SIZE slots are taken,
	 * because ArrayBlockingQueue.add throws on a full queue.
	 */
	public void addCommandInQueue(Command cmd) {
		if (mQueue.size() == QUEUE_SIZE) {
			SupportLogger.w(TAG, "Command queue is full. Skip adding more commands.");
		} else {
			mQueue.add(cmd);
		}
	}

	public int getQueuedSize() {
		return mQueue.size();
	}

	void normalizeTheQueue() {
		if (mQueue.isEmpty()) {
		}
	}

	void senderTask() {
		mNextCommandTickCounter--;
		if (mNextCommandTickCounter <= 0) {
			if (mQueue.isEmpty()) {
				mNextCommandTickCounter = 1; // Check queue every 1 * TICK_TIME_IN_MS
			} else {
				if (mWaitForCompleteion && mActiveCommand != null && mActiveCommand.getThread() != null &&
						mActiveCommand.getThread().isAlive() ) {
					// Next time will check the active thread aliveness
					mNextCommandTickCounter = 1;
				} else {
					mActiveCommand = mQueue.poll();
					if ( mActiveCommand.getThread() != null) {
						mActiveCommand.getThread().start();
					}
					// Reload: a light command holds off the next one for 1 tick (80 ms), a group
					// command for 8 ticks (640 ms), and any other type for 1 tick.
					switch ( mActiveCommand.getCommandType()) {
					case CMD_TYPE_LIGHT:
						mNextCommandTickCounter = BULB_COMMAND_TICKS;
						break;
					case CMD_TYPE_GROUP:
						mNextCommandTickCounter = GROUP_COMMAND_TICKS;
						break;
					default:
						mNextCommandTickCounter = 1;
						break;
					}
				}
			}
		}
	}

	final void startTimer() {
		SupportLogger.d(TAG, "startTimer");
		// Cancels any running timer first, so a restart never leaves two timers posting ticks.
		stopTimer();
		mTimer = new Timer();
		// new Handler() binds to the calling thread's Looper, so startTimer must run on a thread
		// that has one.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
					senderTask();
			}
		};

		mTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, TICK_TIME_IN_MS);
		SupportLogger.d(TAG, "startTimer - Timer Started");
	}

	final void stopTimer() {
		SupportLogger.d(TAG, "stopTimer");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
