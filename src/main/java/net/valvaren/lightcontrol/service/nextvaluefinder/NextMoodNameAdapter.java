/*
 * Adapts a MoodMap to the free-name search: the keys are the map's string keys, and each name
 * comes from the mood stored under that key rather than from the key string.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.MoodMap;

public class NextMoodNameAdapter extends NextNameAdapter<String>
{
    MoodMap mMap;

    public NextMoodNameAdapter( MoodMap map )
    {
        mMap = map;
    }

    @Override
    public Set<String> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public String getName( String mood )
    {
        return mMap.get( mood ).getName();
    }

    @Override
    public int size()
    {
        return mMap.size();
    }
}
