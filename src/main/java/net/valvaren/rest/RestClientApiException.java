/*
 * Checked exception declared by every REST client operation, built from a message, a cause, or
 * both.
 */
package net.valvaren.rest;

public class RestClientApiException extends Exception {
    
    public RestClientApiException(String string) {
        super(string);
    }
    
    public RestClientApiException(Throwable thrwbl) {
        super(thrwbl);
    }
    
    public RestClientApiException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }
}
