/*
 * Checks the text HttpBasicUrl.getNetworkMessage gives for failed Volley calls. answered builds an
 * error that carries a status code and a body, and the test pairs each status or error type with
 * its message.
 */
package com.cyvirix.webservice;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyvirix.AppTest;

import org.junit.Test;

/** The messages every screen shows for a failed call. */
public class NetworkMessageTest extends AppTest {

    private static VolleyError answered(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(), false, 0, null));
    }

    @Test
    public void failedCallsAreToldApartByTheirStatus() {
        // For 400 the server's message gets a fixed suffix, and for 401 it gets a login prompt;
        // for 500, 404 and 403 the body's message is not shown.
        assertEquals("Your session has expired. Check your inputs",
                HttpBasicUrl.getNetworkMessage(answered(400, "{\"status\":\"fail\",\"message\":\"Your session has expired.\"}")));
        assertEquals("Token revoked. Please login again", HttpBasicUrl.getNetworkMessage(answered(401, "{\"message\":\"Token revoked.\"}")));
        assertEquals(" Something is getting wrong", HttpBasicUrl.getNetworkMessage(answered(500, "oops")));
        assertEquals("Resource not found", HttpBasicUrl.getNetworkMessage(answered(404, "{\"message\":\"No route\"}")));
        assertEquals("Unknown error", HttpBasicUrl.getNetworkMessage(answered(403, "{}")));
        assertEquals("Request timeout", HttpBasicUrl.getNetworkMessage(new TimeoutError()));
        assertEquals("Failed to connect server", HttpBasicUrl.getNetworkMessage(new NoConnectionError()));
    }
}
