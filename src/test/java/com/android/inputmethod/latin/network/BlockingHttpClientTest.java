/*
 * Runs BlockingHttpClient against a local JDK HttpServer whose request path picks the answer
 * status. The client works through a wrapper that forwards to a real HttpURLConnection and records
 * disconnect(). The test checks the result on 200, the exception on other statuses, and that every
 * call disconnects.
 */
package com.android.inputmethod.latin.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BlockingHttpClientTest {
    private HttpServer mServer;
    private byte[] mReceived;

    /** Forwards to a real connection and notes whether it was disconnected. */
    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection mReal;
        boolean mDisconnected;

        Connection(final URL url) throws IOException {
            super(url);
            mReal = (HttpURLConnection) url.openConnection();
            // The client writes a request body, and a real HttpURLConnection only hands out an
            // output stream when output is enabled before it connects.
            mReal.setDoOutput(true);
        }

        @Override public void connect() throws IOException { mReal.connect(); }
        @Override public OutputStream getOutputStream() throws IOException { return mReal.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return mReal.getInputStream(); }
        @Override public int getResponseCode() throws IOException { return mReal.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return mReal.getResponseMessage(); }
        @Override public boolean usingProxy() { return false; }
        @Override public void disconnect() {
            mDisconnected = true;
            mReal.disconnect();
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which connection() reads back through
        // getAddress; a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path is the status to answer with; a 200 answer echoes the body.
        mServer.createContext("/", exchange -> {
            mReceived = exchange.getRequestBody().readAllBytes();
            // A request to "/401" gives "401" once the slash is dropped, so the server answers
            // 401.
            final int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            if (status == 200) {
                exchange.sendResponseHeaders(status, mReceived.length);
                exchange.getResponseBody().write(mReceived);
            } else {
                // A length of -1 sends no body; for 200 the echoed request bytes are the body,
                // with their exact length declared.
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private Connection connection(final int status) throws IOException {
        return new Connection(new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + status));
    }

    private static String execute(final Connection connection) throws Exception {
        // The processor reads the whole response as UTF-8, so on 200 the result is the echoed
        // "ping".
        return new BlockingHttpClient(connection).execute("ping".getBytes(StandardCharsets.UTF_8),
                in -> new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void executeReturnsProcessorResultOn200AndThrowsOtherwiseAlwaysDisconnecting() throws Exception {
        Connection connection = connection(200);
        assertEquals("ping", execute(connection));
        assertArrayEquals("ping".getBytes(StandardCharsets.UTF_8), mReceived);
        assertTrue(connection.mDisconnected);

        // A 401 is expected to come out as AuthException, and the connection must still be
        // disconnected.
        connection = connection(401);
        try {
            execute(connection);
            fail();
        } catch (AuthException expected) {
            assertTrue(connection.mDisconnected);
        }

        // Even 204, a 2xx status, is expected to throw; the HttpException carries the status code
        // it got.
        for (final int status : new int[] {204, 500}) {
            connection = connection(status);
            try {
                execute(connection);
                fail();
            } catch (HttpException expected) {
                assertEquals(status, expected.getHttpStatusCode());
                assertTrue(connection.mDisconnected);
            }
        }
    }
}
