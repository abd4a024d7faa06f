package net.valvaren.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jboss.resteasy.client.ClientRequest;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;

/**
 * RestClientInterface over the RESTEasy client. Each call sends one request on its own HTTP
 * client, with connect and read timeouts, and returns the reply's body as a string, whatever the
 * status (the bridge reports its errors in the body). Every failure, including a runtime exception
 * of the client and a bad URL, is thrown as RestClientApiException.
 */
public class RestEasyApi implements RestClientInterface {

    /**
     * Connect may take up to 5 s, and each socket read may wait up to 10 s.
     */
    static final int CONNECT_TIMEOUT_MS = 5000;
    static final int READ_TIMEOUT_MS = 10000;

    private static final String JSON = "application/json";

    @Override
    public String get(String path) throws RestClientApiException {
        return execute("GET", path, null);
    }

    @Override
    public String put(String path, String jsonData) throws RestClientApiException {
        return execute("PUT", path, jsonData);
    }

    @Override
    public String post(String path, String jsonData) throws RestClientApiException {
        return execute("POST", path, jsonData);
    }

    @Override
    public String delete(String path) throws RestClientApiException {
        return execute("DELETE", path, null);
    }

    /**
     * Sends one request; a null jsonData sends no body.
     */
    private String execute(String method, String path, String jsonData) throws RestClientApiException {
        // Declared outside the try, so finally can free whatever was created before a failure.
        HttpClient httpClient = null;
        ClientResponse<String> response = null;
        try {
            // A new client per call, so calls share no connections and shutdown in finally ends
            // only this call's.
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MS);

            ClientRequest request = new ClientRequest(path, new ApacheHttpClient4Executor(httpClient));
            request.accept(JSON);
            // GET and DELETE pass null.
            if (jsonData != null) {
                request.body(JSON, jsonData);
            }

            response = request.httpMethod(method, String.class);
            // The body is read whatever the status code.
            return response.getEntity();
        } catch (Exception e) {
            // The path is left out of the message: it holds the bridge username.
            throw new RestClientApiException(method + " request failed", e);
        } finally {
            // response stays null when the request failed before a reply; the connection is
            // released before the client shuts down.
            if (response != null) {
                try {
                    response.releaseConnection();
                } catch (RuntimeException ignored) {
                    // The body has been read or the request has failed; nothing more to free.
                }
            }
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (RuntimeException ignored) {
                    // Closing only frees the connection; the result stands.
                }
            }
        }
    }
}
