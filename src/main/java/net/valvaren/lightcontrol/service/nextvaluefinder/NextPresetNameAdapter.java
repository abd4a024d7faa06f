/*
 * Adapts a PresetMap to the free-name search, comparing candidate names exactly against the name
 * stored in each preset, which is looked up by its string key.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

import net.valvaren.lightcontrol.common.PresetMap;

public class NextPresetNameAdapter extends NextNameAdapter<String>
{
    PresetMap mMap;

    public NextPresetNameAdapter( PresetMap map )
    {
        mMap = map;
    }

    @Override
    public Set<String> getKeySet()
    {
        return mMap.getKeySet();
    }

    @Override
    public String getName( String preset )
    {
        // Throws if the preset key has no entry in the map.
        return mMap.get( preset ).getName();
    }

    @Override
    public int size()
    {
        return mMap.size();
    }
}
