package net.valvaren.rest;

import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in Robolectric's sandbox, as the app does: RESTEasy keeps one factory per JVM. */
@RunWith(RobolectricTestRunner.class)
public class RestEasyApiTest {

    @Test
    public void unreachableAddressesEndInTheCheckedExceptionOrNull() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Once the socket is closed nothing listens there, so
        // connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RestEasyApi api = new RestEasyApi();
        // The second address has no host at all.
        for (String url : new String[] {"http://127.0.0.1:" + closedPort + "/api/user/lights", "http://:80/api/user/lights"}) {
            try {
                // Either a null result or the checked exception passes; any unchecked exception
                // fails the test.
                assertNull(api.get(url));
            } catch (RestClientApiException expected) {
                // the checked exception is what HuePortalCommands catches
            }
            try {
                assertNull(api.put(url, "{\"on\":true}"));
            } catch (RestClientApiException expected) {
            }
        }
    }
}
