/*
 * Adapts a ScheduleMap to the free-index search by parsing each schedule's string id as an
 * integer, so the search returns the lowest positive id not yet in use. An id that isn't a decimal
 * integer makes parseInt throw NumberFormatException.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.ScheduleMap;

public class NextScheduleTemplateIndexAdapter extends NextIndexAdapterBase<String>
{
    ScheduleMap mMap;

    public NextScheduleTemplateIndexAdapter( ScheduleMap map )
    {
        mMap = map;
    }

    @Override
    public Set<String> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public int getIndex( String s )
    {
        return Integer.parseInt( mMap.get( s ).getId() );
    }

    @Override
    public int getSize()
    {
        return mMap.size();
    }
}
