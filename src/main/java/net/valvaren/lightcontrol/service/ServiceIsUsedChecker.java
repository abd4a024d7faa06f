/*
 * Records activity names and calls a named class's static isUsed() method by reflection.
 */
package net.valvaren.lightcontrol.service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.valvaren.lib.android.log.SupportLogger;

public class ServiceIsUsedChecker {

    Map<String, String> mActivityIsUsedMap = new HashMap<String, String>();

    public void addActivityIsUsed(String activityName) {
        mActivityIsUsedMap.put(activityName, activityName);
    }

    // Invokes the static isUsed() method of the given class
    Boolean invokeIsUsed(String className) {
        // Stays false if the class or a public isUsed() is missing, the call fails, or the result
        // is not a Boolean; the exception is logged.
        Boolean usedByActivity = false;
        try {
            Method isUsedMethod = Class.forName(className).getMethod("isUsed");

            usedByActivity = (Boolean) isUsedMethod.invoke(null);
        } catch (Exception e) {
            SupportLogger.w(LightControlService.TAG, e);
        }

        return usedByActivity;
    }
}
