/*
 * Implements the REST client contract with Restlet but supports only GET, while PUT, POST and
 * DELETE throw UnsupportedOperationException.
 */
package net.valvaren.rest;

import android.util.Log;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;

public class RestletApi implements RestClientInterface {

    @Override
    public String get(String path) {

        ClientResource resource = null;
        String result = null;
        try {
            // The path is used as the whole resource URI, so callers pass a full address.
            resource = new ClientResource(path);

            // Get the representation
            Representation response = resource.get(MediaType.APPLICATION_JSON);

            // Handle the JSON representation...
            result = response.getText();

        } catch (Exception e) {
            Log.w("RestletApi get", e);
        }

        return result;
    }

    @Override
    public String put(String path, String jsonData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String post(String path, String jsonData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String delete(String path) throws RestClientApiException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
