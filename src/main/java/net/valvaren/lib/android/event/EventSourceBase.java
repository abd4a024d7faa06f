package net.valvaren.lib.android.event;

import java.util.ArrayList;

/**
 * Base class for the event sources in the application.
 * 
 */
public class EventSourceBase<T> {

    /** An array to store all potential listeners. */
    protected final ArrayList<T> array = new ArrayList<T>();


    /**
     * Registers a new listener.
     * 
     * @param listener The new listener.
     */
    public void setListener(T listener) {
        // Duplicates are allowed, so registering the same listener twice means it is stored twice.
        array.add(listener);
    }

    /**
     * Removes an existing listener.
     * 
     * @param listener The listener to remove.
     */
    public void removeListener(T listener) {
        // Removes only the first matching entry, found by equals.
        array.remove(listener);
    }

}
