/*
 * Runs one preset by turning each of its entries into a mood execution on a single light or group,
 * handed to a shared ServiceMoodExecutorSet. executePreset first stops whatever the set was
 * running, so one executor only ever drives its latest preset; stopPreset and isRunning just
 * delegate to the set.
 */
package net.valvaren.lightcontrol.service;

import java.util.ArrayList;

import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.BridgeConnector;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

public class ServicePresetExecutor {
    LightControlService mService;
    BridgeConnector mBc;
    LcPreset mPreset;
    ServiceMoodExecutorSet mMoodExecutorSet;
    LightControlSettings mSettings;

    public ServicePresetExecutor(LightControlService srv, BridgeConnector bc) {
        mService = srv;
        mBc = bc;
        mMoodExecutorSet = new ServiceMoodExecutorSet(srv, bc);
        mSettings = new LightControlSettings(srv);
    }

    public void executePreset(LcPreset p) {
        stopPreset();
        mPreset = p;
        ArrayList<LcPresetEntry> array = p.getArray();
        for(int i = 0; i < array.size(); i++) {
            LcPresetEntry pe = array.get(i);
            int br = pe.getBrightness();
            // Without extended presets, every entry runs at full brightness 254 whatever it
            // stored; for example, a stored 100 becomes 254.
            if(!mSettings.getExtendedPresetsEnabled())
                br = 254;
            String moodId = pe.getMoodId();
            int idx = pe.getElementIndex();
            LcMood mood = mService.getMoodById(moodId);
            // Entries whose mood id is not found are skipped without error.
            if(mood != null) {
                MoodExecutorData med = new MoodExecutorData();
                med.setMood(mood);
                if(pe.isGroup()) {
                    med.setType(MoodExecutorData.TargetType.TT_GROUP);
                    HueGroup g = mService.getGroupByIndex(idx);
                    if(g != null) {
                        // Group entries only run when extended presets are on and the group index
                        // resolves; otherwise the entry is skipped, so a basic preset acts on its
                        // single lights alone.
                        if(mSettings.getExtendedPresetsEnabled())
                            med.setGroup(g);
                        else
                            continue;
                    } else {
                        continue;
                    }
                } else {
                    med.setType(MoodExecutorData.TargetType.TT_LIGHT);
                    // The light target carries only its index; no other bulb data is looked up.
                    HueBulb lgt = new HueBulb();
                    lgt.setIndex(idx);
                    med.setLight(lgt);
                }
                med.setBrightness(br);
                mMoodExecutorSet.executeMood(med);
            }
        }
    }

    public void stopPreset() {
        mMoodExecutorSet.stopAllMoods();
    }

    public LcPreset getPreset() {
        return mPreset;
    }

    public boolean isRunning() {
        return mMoodExecutorSet.isRunning();
    }
}
