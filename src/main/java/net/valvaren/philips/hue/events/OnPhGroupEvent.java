/*
 * Listener contract for group operations: callbacks report the resolved group list, a created
 * group and a deleted group's id, each with a success flag and a PhaException.
 */
package net.valvaren.philips.hue.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueGroup;

public interface OnPhGroupEvent extends EventListener
{
    void onPhGroupsListResolved( boolean success, ArrayList<HueGroup> groups, PhaException exception );
    void onPhGroupCreated( boolean success, HueGroup group, PhaException exception );
    void onPhGroupDeleted( boolean success, String id, PhaException exception );
}
