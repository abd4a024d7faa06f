/*
 * Listener contract for receiving the whole mood list after it changes.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.common.types.LcMood;

public interface OnMoodArrayUpdate extends EventListener {
	public void onMoodsArrayUpdated(ArrayList<LcMood> moods);
}
