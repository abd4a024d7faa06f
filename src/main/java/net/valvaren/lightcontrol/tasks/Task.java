/*
 * Holds one task's name, description, id and enabled flag, plus lists of triggers and actions; the
 * trigger list can be read, replaced whole or appended to.
 */
package net.valvaren.lightcontrol.tasks;

import java.util.ArrayList;

import org.json.JSONObject;

public class Task {

	/**
	 * Text fields start as empty strings, so their getters return non-null values until a setter
	 * is given null.
	 */
	String mName = "";
	String mDescription = "";
	String mId = "";
	boolean mEnabled;
	ArrayList<Trigger> mTriggers = new ArrayList<Trigger>();
	ArrayList<Action> mActions = new ArrayList<Action>();
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}
	
	public boolean getEnabled() {
		return mEnabled;
	}
	
	public void setEnabled(boolean enable) {
		mEnabled = enable;
	}
	
	public ArrayList<Trigger> getTriggers() {
		return mTriggers;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to either show through; a null
	 * here makes addTrigger throw NullPointerException.
	 */
	public void setTriggers(ArrayList<Trigger> mTriggers) {
		this.mTriggers = mTriggers;
	}
	
	public void addTrigger(Trigger trigger) {
		this.mTriggers.add(trigger);
	}
	
	public void fromJSON(JSONObject json) {
	
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		
		return json;
	}
}
