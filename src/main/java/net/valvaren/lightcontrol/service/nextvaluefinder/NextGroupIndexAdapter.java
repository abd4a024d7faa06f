/*
 * Adapts a HueGroupMap to the free-index search: the keys are the map's integer keys, and each
 * index is read from the group stored under the key, not from the key itself.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.HueGroupMap;

public class NextGroupIndexAdapter extends NextIndexAdapterBase<Integer>
{
    HueGroupMap mMap;

    public NextGroupIndexAdapter( HueGroupMap map )
    {
        mMap = map;
    }

    @Override
    public Set<Integer> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public int getIndex( Integer i )
    {
        return mMap.get( i ).getIndex();
    }

    @Override
    public int getSize()
    {
        return mMap.size();
    }
}
