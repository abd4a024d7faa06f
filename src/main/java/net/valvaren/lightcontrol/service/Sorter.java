/*
 * sortBulbsByArray copies the given bulbs into an array and returns nothing, leaving the list and
 * its order unchanged.
 */
package net.valvaren.lightcontrol.service;

import java.util.ArrayList;

import net.valvaren.lightcontrol.common.interfaces.ILcBulb;

public class Sorter {

    public static void sortBulbsByArray(ArrayList<ILcBulb> bulbs,
                                        int[] order) {
        ILcBulb[] bulbArray = bulbs.toArray(new ILcBulb[0]);
    }

    private static final String TAG = Sorter.class.getSimpleName();

}
