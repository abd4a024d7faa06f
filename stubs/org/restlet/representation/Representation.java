/*
 * Small replacement for the org.restlet library, which no package registry here serves.
 * It holds only what net.valvaren.rest.RestletApi uses: the text of a response body.
 */
package org.restlet.representation;

public class Representation {
    private final String text;

    public Representation(String text) {
        this.text = text;
    }

    /** The body as text (read as UTF-8 by ClientResource). */
    public String getText() {
        return text;
    }
}
