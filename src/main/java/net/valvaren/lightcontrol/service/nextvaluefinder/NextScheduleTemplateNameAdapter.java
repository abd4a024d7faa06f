/*
 * Adapts a ScheduleMap to the free-name search, reading the name stored in each schedule by its
 * string key; it wraps the same kind of map as the schedule id adapter.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.ScheduleMap;

public class NextScheduleTemplateNameAdapter extends NextNameAdapter<String>
{
    ScheduleMap mMap;

    public NextScheduleTemplateNameAdapter( ScheduleMap map )
    {
        mMap = map;
    }

    @Override
    public Set<String> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public String getName( String s )
    {
        return mMap.get( s ).getName();
    }

    @Override
    public int size()
    {
        return mMap.size();
    }
}
