package net.valvaren.supportfunctions;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueGroup;

/**
 * Static support functions for the application
 */
public class SupportFunctions {
    
    final static String TAG = "SupportFunctions";

    /**
     * Look for element in the given array and return true if found
     * @param array
     * @param element
     * @return
     */
    public static boolean contains(int[] array, int element) {

        // Linear scan; an empty array gives false and a null array throws NullPointerException.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == element) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(Integer[] array, int element) {

        // Each entry is unboxed, so a null entry throws NullPointerException.
        for (int i : array) {
            if (i == element) {
                return true;
            }
        }

        return false;
    }

    /**
     * Look for element in the given array and return true if found
     * @param array
     * @param element
     * @return
     */
    public static boolean contains(Integer[] array, Integer element) {

        for (Integer item : array) {
            // The identity test lets a null element match a null entry; equals matches distinct
            // boxes holding the same value.
            if (item == element || (item != null && item.equals(element))) {
                return true;
            }
        }

        return false;
    }
    
    public static boolean contains(ArrayList<Integer> array, int val) {

        for (int i = 0; i < array.size(); i++) {
            // The entry is unboxed before the comparison, so values compare numerically; a null
            // entry throws.
            if (array.get(i) == val) {
                return true;
            }
        }
        
        return false;
    }

    public static boolean contains(ArrayList<HueGroup> array, HueGroup val) {

        for (int i = 0; i < array.size(); i++) {
            // Groups match only if both index and name agree; every listed group needs a non-null
            // name.
            if ((array.get(i).getIndex() == val.getIndex()) && array.get(i).getName().equals(val.getName())) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * 
     * @param color
     * @return Get the hue in Philips Hue range (0 .. 65535) from Android color
     */
    public static int getHueFromColor(int color) {

        float hsv[] = new float[3];
        // Android hue is 0..360 and the result is truncated, e.g. 120 degrees gives 21840, so the
        // top is about 65519, not 65535.
        Color.colorToHSV(color, hsv);

        // Android hue 0..360 -> Philips hue 0..65535
        return (int) (hsv[0] * 182); // 182 = 65535/360
    }

    /**
     * Get the saturation from Android color for Philips Hue (0..255)
     * @param color
     * @return 
     */
    public static int getSatFromColor(int color) {
        float hsv[] = new float[3];
        // Saturation 0..1 is scaled and truncated, e.g. 0.5 gives 127.
        Color.colorToHSV(color, hsv);

        // Philips sat 0..255 255/1.0
        return (int) (hsv[1] * 255/1.0);
    }

    /**
     * Returns the created color from Philips Hue HSV
     * @param hue
     * @param sat
     * @return 
     */
    public static int getColorFromPhilipsHueSat(int hue, int sat) {
        // hue -> 0..360 round(hue * 360/65535);
        float hsvColor[] = {hue / 182f, sat / 255f, 1f};

        // Brightness is fixed at full; hue 32760 gives 180 degrees and sat 255 gives 1.0.
        return Color.HSVToColor(hsvColor);
    }

    /**
     * Returns the converted integer from string with default value
     * @param integer
     * @param defaultVal
     * @return 
     */
    public static int parseInt(String integer, int defaultVal) {
        int returnVal;

        try {
            // Both null and non-numeric input throw NumberFormatException and yield defaultVal.
            returnVal = Integer.parseInt(integer);
        } catch (NumberFormatException e) {
            returnVal = defaultVal;
        }

        return returnVal;
    }

    /**
     * Encode text with Base64
     * @param textToEncode
     * @return Encoded text if successful or empty string in case of an exception
     */
    public static String encodeText(String textToEncode) {
        String encodedText = "";
        byte[] data;

        try {
            data = textToEncode.getBytes("UTF-8");
            // NO_WRAP keeps the output on one line with no line breaks.
            encodedText = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException ex) {
            Log.w(TAG, ex);
        }

        return encodedText;
    }

    /**
     * Decode Base64 encoded text
     * @param textTodecode
     * @return Decoded text if successful or empty string in case of an exception
     */
    public static String decodeText(String textTodecode) {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException, which is not
        // caught here.
        byte[] data = Base64.decode(textTodecode, Base64.NO_WRAP);

        String decodedText = "";
        
        try {
            decodedText = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.w(TAG, ex);
        }
        
        return decodedText;
    }

    /**
     * Set the activity theme selected in the settings
     * @param context
     */
    public static void setLightControlActivityTheme(Context context) {
        LightControlSettings ls = new LightControlSettings(context);

        int selectedTheme = ls.getThemeSelected();

        // Any value other than 1, including unset or out-of-range values, selects the dark theme.
        if (0 == selectedTheme) {
            context.setTheme(R.style.DarkThemeSelector);
        } else if (1 == selectedTheme) {
            context.setTheme(R.style.LightThemeSelector);
        } else {
            context.setTheme(R.style.DarkThemeSelector);
        }
    }
}
