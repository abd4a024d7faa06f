/*
 * Carries one bridge error reply as a numeric type, an address and a description, and renders them
 * as a single line through toString. PhCommandsBase fills it and uses that line as the message of
 * the PhaException it throws. The constants list known type codes that can be compared with
 * getType.
 */
package net.valvaren.philips.hue.base;

public class PhErrorMessage {
    //
    // Constants
    //
    public static final int ERROR_UNAUTHORIZED_USER =  1;
    public static final int ERROR_BODY_INVALID_JSON = 2;
    public static final int ERROR_RESOURCE_NOT_AVAILABLE  =3;
    public static final int ERROR_METHOD_NOT_AVAILABLE_FOR_RESOURCE  =4;
    public static final int ERROR_MISSING_PARAMETERS_IN_BODY  =5;
    public static final int ERROR_PARAMETER_NOT_AVAILABLE  =6;
    public static final int ERROR_INVALID_VALUE_FOR_PARAMETER  =7;
    public static final int ERROR_PARAMETER_IS_NOT_MODIFIABLE  =8;
    public static final int ERROR_LINK_BUTTON_NOT_PRESSED  =101;
    public static final int ERROR_PARAMETER_NOT_MODIFIABLE_DEVICE_OFF  =201;
    public static final int ERROR_GROUP_COULD_NOT_BE_CREATED  =301;
    public static final int ERROR_DEVICE_ID_COULD_NOT_BE_ADDED_TO_GROUP  =302;
    public static final int ERROR_INTERNAL_ERROR  =901;
    
    //
    // Fields
    //
    
    int mType;
    String mAddress;
    String mDescription;
    
    //
    // Getter / Setter
    //
    
    public int getType() {
        return mType;
    }
    public void setType(int value) {
        mType = value;
    }
    
    public String getAddress() {
        return mAddress;
    }
    public void setAddress(String value) {
        mAddress = value;
    }
    
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String value) {
        mDescription = value;
    }
    
    //
    // toString
    //
    
    @Override
    public String toString() {
        // Example: type 7, address "/lights/1/state", description "invalid value" gives "Type: 7,
        // Address: /lights/1/state, Description: invalid value"; unset strings print as "null".
        return String.format("Type: %d, Address: %s, Description: %s", mType, mAddress, mDescription);
    }
}
