package net.valvaren.lightcontrol.service;

import java.util.Map;

import net.valvaren.lightcontrol.common.LightStateArray;
import net.valvaren.lightcontrol.common.MoodMap;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotSet;
import net.valvaren.philips.hue.common.types.HueBulb;

public class LcsDefaultValuesGenerator {
    
    /**
     * Generate the default moods (only those not yet in the map):<br>
     * - <b>On</b> - turn all lights ON<br>
     * - <b>Off</b> - turn all lights OFF<br>
     * - <b>Energize</b> - set all bulbs color temperature to 153 (~6500K)<br>
     * - <b>Reading</b> - set all bulbs color temperature to 239 (~4200K)<br>
     * - <b>Relax</b> - set all bulbs color temperature to 469 (~2150K)<br>
     * - <b>Concentrate</b> - set all bulbs color temperature to 233 (~4300K)
     * 
     * @param map map to be filled
     */
    public static void generateDefaultMoods(MoodMap map) {
        
        //
        // System Mood #1: On
        //
        
        String moodOnId = "system-mood-on";
        // Each default mood is added only when its id is absent, so calling this again keeps user
        // changes to existing entries and re-adds only deleted ones.
        if (!map.containsKey(moodOnId)) {
            // Every default mood holds a single time slot with one light state and does not loop,
            // so it applies its state once.
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            tse.setLightState(new LcLightState(LcLightState.Type.LS_ON_OFF, true));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            // The mood id is fixed text, so these ids must stay stable for the containsKey checks
            // to recognise moods saved earlier.
            LcMood newMood = new LcMood("On", moodOnId, true);
            newMood.setIconIndex(8);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }

        //
        // System Mood #2: Off
        //

        String moodOffId = "system-mood-off";
        if (!map.containsKey(moodOffId)) {
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            tse.setLightState(new LcLightState(LcLightState.Type.LS_ON_OFF, false));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            LcMood newMood = new LcMood("Off", moodOffId, true);
            newMood.setIconIndex(9);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }
        
        //
        // System Mood #3: Reading
        //

        String moodReadingId = "system-mood-reading";
        if (!map.containsKey(moodReadingId)) {
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            // Colour temperature here is in mireds (1,000,000 / kelvin): 239 gives about 4184K,
            // 153 about 6536K, 469 about 2132K and 233 about 4292K.
            tse.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, 239));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            LcMood newMood = new LcMood("Reading", moodReadingId, true);
            newMood.setIconIndex(7);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }
        
        //
        // System Mood #4: Energize
        //

        String moodEnergizeId = "system-mood-energize";
        if (!map.containsKey(moodEnergizeId)) {
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            tse.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, 153));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            LcMood newMood = new LcMood("Energize", moodEnergizeId, true);
            newMood.setIconIndex(11);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }

        //
        // System Mood #5: Relax
        //

        String moodRelaxId = "system-mood-relax";
        if (!map.containsKey(moodRelaxId)) {
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            tse.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, 469));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            LcMood newMood = new LcMood("Relax", moodRelaxId, true);
            newMood.setIconIndex(13);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }
        
        //
        // System Mood #6: Concentrate
        //

        String moodConcentrateId = "system-mood-concentrate";
        if (!map.containsKey(moodConcentrateId)) {
            LcTimeSlotEntry tse = new LcTimeSlotEntry();
            tse.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, 233));

            LcTimeSlotSet tss = new LcTimeSlotSet();
            tss.addTimeSlot(tse);

            LcMood newMood = new LcMood("Concentrate", moodConcentrateId, true);
            newMood.setIconIndex(10);
            newMood.setTimeSlots(tss);
            newMood.setType(MoodType.MT_TIMED_MOOD);
            newMood.setIsSystemObject(true);
            newMood.setIsLooping(false);

            map.add(newMood.getId(), newMood);
        }
    }
    
    /**
     * Replaces the whole map contents with 15 bulbs keyed by their index 0 to 14.
     */
    public static void generateFakeLights(Map<Integer, HueBulb> map) {
        map.clear();
        for(int i=0; i<15; i++) {
            HueBulb bulb = new HueBulb();
            bulb.setName("Hue Light " + i);
            // Multiplication binds before %, so this is ((i*15)*(i*3)) % 100; for i = 3 it is
            // (45*9) % 100 = 5, which keeps the value within 0 to 99.
            bulb.setBrightness(i*15 * (i*3)%100);
            bulb.setIndex(i);
            map.put(bulb.getIndex(), bulb);
        }
    }
    
    /**
     * Add predefined color state entry
     * @param color ARGB color
     * @param pa predefined states array
     */
    public static void addPredefinedStateEntryColor(int color, LightStateArray pa) {
        // The colour is stored as given, with alpha in the top byte as in 0xFF1C1CFF.
        LcLightState ls = new LcLightState();
        ls.setType(LcLightState.Type.LS_COLOR);
        ls.setColor(color);
        ls.setIconIndex(0);
        pa.add(ls);
    }
    
    /**
     * Add predefined color temperature state entry
     * @param ct color temperature
     * @param pa predefined states array
     */
    public static void addPredefinedStateEntryColorTemp(int ct, LightStateArray pa) {
        LcLightState ls = new LcLightState();
        ls.setType(LcLightState.Type.LS_COLOR_TEMPERATURE);
        ls.setCt(ct);
        pa.add(ls);
    }
    
    /**
     * Add predefined state entry for ON, unless one is already present
     * @param pa predefined states array
     */
    private static void addPredefinedStateEntryOn(LightStateArray pa) {
        // Only an existing ON_OFF state with on set to true blocks the add; an OFF entry does not.
        for (LcLightState ls : pa.getArrayList()) {
            if (ls.getType() == LcLightState.Type.LS_ON_OFF) {
                if (ls.isOn()) {
                    return;
                }
            }
        }
        LcLightState ls = new LcLightState();
        ls.setType(LcLightState.Type.LS_ON_OFF);
        ls.setIsOn(true);
        ls.setIconIndex(1);
        // Marked as a system object, unlike the colour and colour temperature entries added above.
        ls.setIsSystemObject(true);
        pa.add(ls);
    }
    
    /**
     * Add predefined state entry for OFF, unless one is already present
     * @param pa predefined states array
     */
    private static void addPredefinedStateEntryOff(LightStateArray pa) {
        // Mirror of the ON check: only an existing ON_OFF entry that is off blocks the add.
        for (LcLightState ls : pa.getArrayList()) {
            if (ls.getType() == LcLightState.Type.LS_ON_OFF) {
                if (!ls.isOn()) {
                    return;
                }
            }
        }
        LcLightState ls = new LcLightState();
        ls.setType(LcLightState.Type.LS_ON_OFF);
        ls.setIsOn(false);
        ls.setIconIndex(2);
        ls.setIsSystemObject(true);
        pa.add(ls);
    }
    
    /**
     * Generate the default special states:<br>
     * - <b>On</b> - turn on<br>
     * - <b>Off</b> - turn off
     * 
     * @param pa predefined states array
     */
    public static void generateDefaultSpecialStates(LightStateArray pa) {
        // Both helpers check for an existing entry first, so repeated calls do not create
        // duplicates.
        addPredefinedStateEntryOn(pa);
        addPredefinedStateEntryOff(pa);
    }
    
    /**
     * Generate default predefined states:<br>
     * - <b>Color</b> - blue<br>
     * - <b>Color</b> - magenta<br>
     * - <b>Color</b> - red<br>
     * - <b>Color temperature</b> - 200 (5000K - white)
     * 
     * @param pa predefined states array
     */
    public static void generateDefaultPredefinedStates(LightStateArray pa) {
        // Predefined color: blue
        // Predefined color: magenta
        // Predefined color: red
        addPredefinedStateEntryColor(0xFF1C1CFF, pa);
        addPredefinedStateEntryColor(0xFFFF00B3, pa);
        addPredefinedStateEntryColor(0xFFFF0A0A, pa);
        
        // Temperature: white - 5000K
        addPredefinedStateEntryColorTemp(200, pa);
    }
}
