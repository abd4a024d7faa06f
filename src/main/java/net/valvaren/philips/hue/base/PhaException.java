/*
 * Checked exception for bridge failures, built from a cause or a message.
 */
package net.valvaren.philips.hue.base;

public class PhaException extends Exception{

    public PhaException(Throwable ex) {
        super(ex);
    }
    
    public PhaException(String message) {
        super(message);
    }
}
