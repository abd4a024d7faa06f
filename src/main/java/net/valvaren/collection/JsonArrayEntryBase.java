package net.valvaren.collection;

import org.json.JSONObject;

/**
 * Base for entries kept in a JSON array; subclasses override both methods, and the defaults read
 * nothing and write an empty object.
 */
public class JsonArrayEntryBase {

	/**
	 * Initializes the entry from the json object.
	 */
	public void fromJSON(JSONObject json) {
		// Empty
	}

	/**
	 * Creates empty JSONObject.
	 */
	public JSONObject toJSON() {
		return new JSONObject();
	}

}
