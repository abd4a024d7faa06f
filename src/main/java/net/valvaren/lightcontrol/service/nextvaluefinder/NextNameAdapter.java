/*
 * What the free-name search needs: the keys and a name for each key.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

public abstract class NextNameAdapter<K>
{
    public abstract Set<K> getKeySet();
    public abstract String getName( K k );
    public abstract int size();
}
