/*
 * Holds keyed entries that can be written as JSON, in a HashMap shared with subclasses, and every
 * public method is synchronized on the instance. Subclasses fill mMap through fromJSONArray.
 * toJSONArray and toString put each value's toJSON result into a JSONArray in HashMap iteration
 * order, not insertion order.
 */
package net.valvaren.lightcontrol.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MapBase<K,T extends JsonArrayEntryBase>
{
	protected Map<K,T> mMap = new HashMap<K, T>();
	
	public synchronized void clear() {
		mMap.clear();
	}
	
	public synchronized int size() {
		return mMap.size();
	}
	
	public synchronized T get(K index) {
		return mMap.get(index);
	}
	
	public synchronized Set<K> getKeySet() {
		return mMap.keySet();
	}
	
	public synchronized boolean containsKey(K key) {
		return mMap.containsKey(key);
	}
	
	/**
	 * Returns the internal map itself, so callers who change or iterate it do so outside this
	 * object's lock.
	 */
	public synchronized Map<K, T> getMap() { return mMap; }
	
	/**
	 * Returns the value that was stored under key before, or null if there was none.
	 */
	public synchronized T add(K key, T value) {
		return mMap.put(key, value);
	}
	
	public synchronized void addAll(Map<? extends K, ? extends T> m) {
		mMap.putAll(m);
	}
	
	public synchronized T delete (K key) {
		return mMap.remove(key);
	}
	
	public synchronized ArrayList<T> getArrayList() {
		ArrayList<T> result = new ArrayList<T>();
		Set<K> keySet = mMap.keySet();
		for (K key : keySet) {
			result.add(mMap.get(key));
		}
		return result;
	}
	
	public synchronized JSONArray toJSONArray() {
		JSONArray json = new JSONArray();
		Set<K> keySet = mMap.keySet();
		for (K key : keySet)
		{
			JSONObject jO = mMap.get(key).toJSON();
			json.put(jO);
		}
        return json;
	}
	
	@Override
	public synchronized String toString() {
		return toJSONArray().toString();
	}
	
	/**
	 * Abstract method that populating the internals of the map from a JSON Array 
	 */
	public abstract void fromJSONArray(JSONArray json);
}
