/*
 * What the free-index search needs: the keys and an integer index for each key.
 */
package net.valvaren.lightcontrol.service.nextvaluefinder;

import java.util.Set;

public abstract class NextIndexAdapterBase<K>
{
    public abstract Set<K> getKeySet();
    public abstract int getIndex( K k );
    public abstract int getSize();
}
