/*
 * Finds unused values for new entries: the smallest free positive index, or a name that no
 * existing entry uses. Both searches see the data only through the abstract adapters, which supply
 * the key set and each key's index or name, so one routine serves every map an adapter wraps. Each
 * pass rescans all keys and starts again whenever the current candidate is taken.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LcsNextValueFinder
{
    static final String DIGIT_PATTERN = "\\d+$";

    public static int getNextElementIndex( NextIndexAdapterBase adapter )
    {
        int maxIndex = 1;
        boolean found = false;
        Set keySet = adapter.getKeySet();

        // Rescans from the start after every hit, so key order doesn't matter: indexes {4, 1, 2}
        // give 3, and an empty key set gives 1.
        while( !found )
        {
            found = true;
            for( Object key : keySet )
            {
                if ( adapter.getIndex( key ) == maxIndex )
                {
                    maxIndex ++ ;
                    found = false;
                    break;
                }
            }
        }

        return maxIndex;
    }

    /**
     * The base name is tried first and returned if it is free. Otherwise a counter is appended,
     * starting after any trailing number: a taken "Room 2" gives "Room 3", "Lamp7" gives "Lamp8"
     * with no space, and "Desk" gives "Desk 1".
     */
    public static String getNextAvailableName( String baseName, NextNameAdapter adapter)
    {
        Integer counter = 0;
        String seed = baseName;

        Pattern endDigits = Pattern.compile( DIGIT_PATTERN );
        Matcher matcher = endDigits.matcher( baseName );
        boolean addSpace = true;

        // Check if the passed name already contains digits in the end and set the name without them as a seed
        // and the digits as a start counter. That should be used to generate next available name.
        if ( matcher.find() )
        {
            int index = matcher.start();
            seed = baseName.substring( 0, index );

            if ( !seed.endsWith( " " ) )
            {
                addSpace = false;
            }

            seed = seed.trim();
            String numberString = baseName.substring( index ).trim();
            counter = Integer.parseInt( numberString );
        }

        String currentName = baseName;

        while( true )
        {
            boolean found = false;

            Set keySet = adapter.getKeySet();
            for ( Object key : keySet )
            {
                if ( adapter.getName( key ).equals( currentName ) )
                {
                    found = true;
                }
            }

            if ( found )
            {
                counter++;
                currentName = seed;
                if ( addSpace )
                {
                    currentName += " ";
                }
                currentName += counter.toString();
            }
            else
            {
                return currentName;
            }
        }
    }
}
