/*
 * Small replacement for the org.restlet library, which no package registry here serves.
 * It holds only what net.valvaren.rest.RestletApi uses: MediaType.APPLICATION_JSON.
 */
package org.restlet.data;

public final class MediaType {
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    /** The media type as sent in an Accept header, e.g. "application/json". */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
