/*
 * Runs JsonClient against a JDK HttpServer on a free local port. The handler writes method, raw
 * path and query, Content-Type and body into received as one line, then replies with answer and
 * status, so each test compares what was sent with what came back. The shared form data holds a
 * null value and a non-ASCII value with an ampersand to show the encoding.
 */
package nl.jalnedex.core.api;

import android.app.Application;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonClientTest {
    private HttpServer server;
    private String host;
    private String received;
    private String answer = "{\"IsOk\":true,\"Naam\":\"Zoë\"}";
    private int status = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The raw path and query keep the percent-encoding as sent; a missing query adds
                // nothing, and a missing Content-Type shows as null.
                received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                        + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + CharStreams.toString(new InputStreamReader(exchange.getRequestBody(), Charsets.UTF_8));
                byte[] body = answer.getBytes(Charsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A null value is sent as an empty field, and the name becomes Zo%C3%AB+%26+co: UTF-8 bytes, a
     * plus for the space and %26 for the ampersand.
     */
    private final List<NameValuePair> data = Arrays.<NameValuePair>asList(
            new BasicNameValuePair("userguid", null), new BasicNameValuePair("naam", "Zoë & co"));

    @Test
    public void getSendsTheEncodedQueryAndReturnsTheBody() {
        assertEquals(answer, new JsonClient().queryRESTurl("http", host, "android/accountstatus", data));
        // A GET has no Content-Type, so the header reads null and the body is empty.
        assertEquals("GET /android/accountstatus?userguid=&naam=Zo%C3%AB+%26+co null ", received);
    }

    @Test
    public void postSendsAFormOrJsonBody() throws Exception {
        assertEquals(answer, new JsonClient().postJson("http", host, "android/login", data));
        // A list of pairs is sent as a URL-encoded form.
        assertEquals("POST /android/login application/x-www-form-urlencoded; charset=utf-8 userguid=&naam=Zo%C3%AB+%26+co", received);

        assertEquals(answer, new JsonClient().postJson("http", host, "android/UpdateUserProfile", "{\"userguid\":\"g\"}"));
        // A String is sent as JSON, as it is.
        assertEquals("POST /android/UpdateUserProfile application/json; charset=utf-8 {\"userguid\":\"g\"}", received);

        // TijdBackupManager's form: full URL in, parsed object out
        assertTrue(new JsonClient().postJson("http://" + host + "/android/tijdopslaan", data).getBoolean("IsOk"));
    }

    @Test
    public void anErrorStatusOrNoServerGivesNull() {
        // With status 500 the client returns null instead of the body.
        status = 500;
        assertNull(new JsonClient().queryRESTurl("http", host, "android/log", data));
        // With the server stopped, the next request cannot connect, which also gives null.
        server.stop(0);
        assertNull(new JsonClient().postJson("http", host, "android/login", data));
    }
}
