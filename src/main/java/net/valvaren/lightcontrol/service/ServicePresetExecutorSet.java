/*
 * Keeps one ServicePresetExecutor per running preset, keyed "preset-" plus the preset id, and
 * makes sure no two kept presets share a light. Starting a preset first drops any earlier run of
 * the same id, then stops and drops every kept executor whose lights overlap, and only then starts
 * a fresh executor. Stopping by id or stopping all leaves executors in the map, so later queries
 * still see them until a new start replaces them.
 */
package net.valvaren.lightcontrol.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.philips.hue.BridgeConnector;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class ServicePresetExecutorSet {
    LightControlService mService;
    BridgeConnector mBc;
    Map<String, ServicePresetExecutor> mExecutors;

    public ServicePresetExecutorSet(LightControlService srv, BridgeConnector bc) {
        mExecutors = new HashMap<String, ServicePresetExecutor>();
        mService = srv;
        mBc = bc;
    }

    public void executePreset(LcPreset p) {
        // Check for previous execution
        String k = String.format("preset-%s", p.getId());
        // Removed before the overlap scan so the old run of this same preset is not also matched
        // there.
        if (mExecutors.containsKey(k)) {
            mExecutors.get(k).stopPreset();
            mExecutors.remove(k);
        }

        //Remove presets with the same target light
        checkStopRemoveRunningPresets(p);

        ServicePresetExecutor spe = new ServicePresetExecutor(mService, mBc);
        mExecutors.put(k, spe);
        mExecutors.get(k).executePreset(p);
    }

    public void stopPreset(String presetId) {
        String k = String.format("preset-%s", presetId);
        if (mExecutors.containsKey(k)) {
            mExecutors.get(k).stopPreset();
        }
    }

    public void stopAllPresets() {
        String[] pa = mExecutors.keySet().toArray(new String[0]);
        for(String k : pa) {
            mExecutors.get(k).stopPreset();
        }
    }


    void checkStopRemoveRunningPresets(LcPreset p) {
        Integer[] lis = getLightIndexes(p);
        // Keys are copied to an array first so entries can be removed inside the loop without a
        // ConcurrentModificationException from the live key set.
        String[] pa = mExecutors.keySet().toArray(new String[0]);
        for(String k : pa) {
            ServicePresetExecutor ex = mExecutors.get(k);
            Integer[] exLis = getLightIndexes(ex.getPreset());
            for(Integer i : exLis) {
                // Example: a kept preset on lights 2 and 4 and a new one on lights 4 and 7 share
                // light 4, so the kept one is stopped and removed.
                if(SupportFunctions.contains(lis, i)){
                    ex.stopPreset();
                    mExecutors.remove(k);
                }
            }
        }
    }

    /**
     * Group entries are expanded to their member lights through the service's current group list,
     * unknown groups add nothing, and duplicates are kept; a light 3 plus a group of lights 3 and
     * 5 yields 3, 3, 5.
     */
    Integer[] getLightIndexes(LcPreset p) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        LcPresetEntry[] ents = p.getArray().toArray(new LcPresetEntry[0]);
        for (LcPresetEntry e : ents) {
            if(e.isGroup()) {
                int gi = e.getElementIndex();
                HueGroup g = mService.getGroupByIndex(gi);
                if(g != null) {
                    for(int i : g.getLights()) {
                        result.add(i);
                    }
                }
            } else {
                result.add(e.getElementIndex());
            }
        }
        return result.toArray(new Integer[0]);
    }

    String[] getActivePresetIds() {
        String[] result = new String[mExecutors.size()];
        int i = 0;
        String[] pa = mExecutors.keySet().toArray(new String[0]);
        for(String k : pa) {
            // Ids of every kept executor, including ones already stopped but not yet removed.
            result[i++] = mExecutors.get(k).getPreset().getId();
        }
        return result;
    }

    public boolean isRunning() {
        boolean result = false;
        String[] pa = mExecutors.keySet().toArray(new String[0]);
        for(String k : pa) {
            if(mExecutors.get(k).isRunning()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isPresetExecuting(String presetId) {
        boolean result = false;
        String[] pa = mExecutors.keySet().toArray(new String[0]);
        for(String k : pa) {
            ServicePresetExecutor ex = mExecutors.get(k);
            if(ex != null) {
                LcPreset p = ex.getPreset();
                if(p.getId().equals(presetId)){
                    if(ex.isRunning()){
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
