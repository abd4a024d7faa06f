/*
 * Lets an owner poll and reset a groups adapter's two refresh flags and share the lock that guards
 * its list.
 */
package net.valvaren.lightcontrol.app.groups;

import java.util.concurrent.locks.Lock;

public interface IGroupsAdapter {

	public Lock getLock();

	public void lock();

	public void unlock();

	public boolean needUpdate();

	public void clearUpdateFlag();

	public boolean needReadAndUpdate();

	public void clearReadAndUpdate();

}
