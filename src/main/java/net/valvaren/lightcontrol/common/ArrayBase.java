package net.valvaren.lightcontrol.common;

import java.util.ArrayList;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONArray;

/**
 * Ordered collection of JSON-serialisable entries; every accessor locks on this instance, but the
 * list handed out by getArrayList stays live.
 */
public abstract class ArrayBase<T extends JsonArrayEntryBase>
{
	/**
	 * getArrayList hands this very list out, so replacing the field would cut callers off from
	 * later changes.
	 */
	protected ArrayList<T> array = new ArrayList<T>();
	
	public synchronized void clear() {
		array.clear();
	}
	
	public synchronized int size() {
		return array.size();
	}
	
	public synchronized T get(int index) {
		return array.get(index);
	}
	
	public synchronized void add(T value) {
		array.add(value);
	}
	
	/**
	 * Returns the removed entry. An index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public synchronized T delete(int index) {
		return array.remove(index);
	}
	
	/**
	 * Hands out the backing list itself, so callers bypass the lock.
	 */
	public synchronized ArrayList<T> getArrayList() {
		return array;
	}
	
	/**
	 * Holds the lock for the whole loop, so no locked add or delete can interleave.
	 */
	public synchronized JSONArray toJSONArray() {
		JSONArray json = new JSONArray();
		for (T item : array) {
			json.put(item.toJSON());
		}
		return json;
	}
	
	/**
	 * Abstract method that populating the internals of the array from a JSON Array 
	 */
	public abstract void fromJSONArray(JSONArray json);
}
