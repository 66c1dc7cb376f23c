/*
 * Tests ApiClient's reply, an array of status text and body even for error statuses, and its
 * failover across three base URLs.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialogs.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() {
        Support.api();
    }

    @Test
    public void repliesAndFallsBackOverTheBaseUrls() throws Exception {
        // baseUrls and baseUrlIndex are static and shared, so they are saved here and restored in
        // the finally block for the other tests.
        String[] saved = ApiClient.baseUrls.clone();
        int savedIndex = ApiClient.baseUrlIndex;
        String live = Support.api().url();
        String dead;
        // Binding port 0 takes a free port; once the socket closes, nothing listens there, so the
        // address refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            String[] cities = ApiClient.get("/api/v1/cities/");
            assertEquals("200", cities[0]);
            assertTrue(cities[1].contains("Красноярск"));
            String[] code = ApiClient.postJson("/api/v1/account/code/", new JSONObject().put("phone", "79001234567"));
            assertEquals("+7 (900) 123-45-67", new JSONObject(code[1]).getString("phone_pretty"));
            // An error status still answers, with the body of the error stream
            String[] refused = ApiClient.post("/api/v1/account/code/", new JSONObject().put("phone", "7900"));
            assertEquals("400", refused[0]);
            assertTrue(new JSONObject(refused[1]).has("detail"));

            // With index 0 dead, the call moves on to the live URL at 1 and keeps baseUrlIndex
            // there.
            ApiClient.baseUrls[0] = dead;
            ApiClient.baseUrls[1] = live;
            ApiClient.baseUrls[2] = dead;
            ApiClient.baseUrlIndex = 0;
            assertEquals("200", ApiClient.get("/api/v1/contacts/")[0]);
            assertEquals(1, ApiClient.baseUrlIndex);

            ApiClient.baseUrls[1] = dead;
            // When every URL fails, get returns null instead of an array.
            assertNull(ApiClient.get("/api/v1/contacts/"));
        } finally {
            System.arraycopy(saved, 0, ApiClient.baseUrls, 0, 3);
            ApiClient.baseUrlIndex = savedIndex;
        }
    }
}
