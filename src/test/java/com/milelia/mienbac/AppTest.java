/*
 * Gives every test a fresh environment plus polling helpers. Subclasses put page bodies into pages
 * and point the app's links at url(path). Because asynchronous work reports on the main looper,
 * tests poll with waitFor, which idles that looper between checks, and read waits the same way for
 * one database value. The server starts before each test and stops after it, so a URL is valid
 * only within its own test.
 */
package com.milelia.mienbac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.milelia.mienbac.utils.Var;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared setup of the Robolectric tests: an empty database with its root in Var.mDatabase, as
 * the launcher leaves it, no signed-in user, and a loopback HTTP server serving {@link #pages}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Image bytes that the tests upload, serve and pick as a photo, decoded from Base64 with the
     * default flags.
     */
    protected static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    /**
     * Maps a request path to a page body. The handler reads it on every request, so a test can
     * change a page mid-test; a path missing from the map gets 404.
     */
    protected final Map<String, String> pages = new HashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Clearing the root means each test starts with no posts, likes, comments or bulletins
        // left over from an earlier test.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        // Var.mDatabase is static and shared with app code, so it is reset to the root for every
        // test.
        Var.mDatabase = FirebaseDatabase.getInstance().getReference();
        // Port 0 lets the system pick a free port; url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            // The length is counted in UTF-8 bytes, not characters: "Hà" is two characters but
            // three bytes.
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, used for 404. For 200, the exact byte count is sent.
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, with no grace period for open exchanges.
        server.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep make the 10 s limit. The looper is idled before each
        // check, so callbacks already posted run first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        // One last check after the loop: a condition that has just turned true still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    protected static void waitGone(final View view) throws Exception {
        waitFor(() -> view.getVisibility() == View.GONE);
    }

    /** The value at a database path, read as the app reads it. */
    protected static DataSnapshot read(String path) throws Exception {
        // A one-element array lets the anonymous listener store the snapshot that this method then
        // returns.
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot;
            }

            // A cancelled read leaves the value null, so waitFor fails by timing out instead of
            // returning.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> value[0] != null);
        return value[0];
    }

    /** What a pull on the list does: the layout's refresh listener, which it keeps unexposed. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private field mListener by reflection. Calling it runs the same code as a pull
        // gesture, without needing touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
