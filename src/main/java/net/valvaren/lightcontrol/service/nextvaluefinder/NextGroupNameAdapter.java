/*
 * Adapts a HueGroupMap to the free-name search, reporting the name stored in each group for its
 * integer key so that a new group can get a name no other group uses.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.HueGroupMap;

public class NextGroupNameAdapter extends NextNameAdapter<Integer>
{
    HueGroupMap mMap;

    public NextGroupNameAdapter( HueGroupMap map )
    {
        mMap = map;
    }

    @Override
    public Set<Integer> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public String getName( Integer i )
    {
        return mMap.get( i ).getName();
    }

    @Override
    public int size()
    {
        return mMap.size();
    }
}
