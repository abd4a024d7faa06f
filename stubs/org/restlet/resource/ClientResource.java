/*
 * Small replacement for the org.restlet library, which no package registry here serves.
 * It holds only what net.valvaren.rest.RestletApi uses: new ClientResource(url) and
 * get(MediaType), done as a plain HTTP GET with java.net.HttpURLConnection.
 */
package org.restlet.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class ClientResource {
    static final int CONNECT_TIMEOUT_MS = 5000;
    static final int READ_TIMEOUT_MS = 5000;

    private final String url;

    public ClientResource(String url) {
        this.url = url;
    }

    /**
     * GETs the resource, asking for the given media type. Throws IOException when the request
     * fails or the server answers with a status other than 2xx.
     */
    public Representation get(MediaType mediaType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (mediaType != null) {
                connection.setRequestProperty("Accept", mediaType.getName());
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // Restlet throws unchecked ResourceException here; this stub throws checked
                // IOException instead.
                throw new IOException("GET " + url + " answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is read fully before disconnect, whereas Restlet returns a streamed
                // entity.
                return new Representation(readUtf8(in));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String readUtf8(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
