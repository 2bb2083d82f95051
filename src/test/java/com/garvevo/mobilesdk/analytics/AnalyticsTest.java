/*
 * Runs the analytics SDK end to end against an HTTP server on a free loopback port, which records
 * each JSON POST to /analytic/event and replies with a status, and optionally a Retry-After
 * header, that a test can change while it runs. setUp clears the SDK's static singletons by
 * reflection and points a fresh configuration at the server's port. Tests drive sessions through
 * onActivityStarted and onActivityStopped and log events. awaitTypes then waits for an exact count
 * of received posts, and storedEvents counts the rows still pending in the SQL store. Together
 * they check event order, deletion once accepted, and resending after a 503, a network return or a
 * Retry-After delay.
 */
package com.garvevo.mobilesdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so it uses a
     * copy-on-write list that needs no locking.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * Status sent for every post; tests set 503 to make the server refuse events and 200 to accept
     * them again.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    /**
     * Volatile because it is set on the test thread and read on the server thread; null means no
     * Retry-After header is sent.
     */
    private volatile String retryAfter;
    private Activity activity;
    private GarvevoMobileAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the configuration is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analytic/event", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Only a POST whose Content-Type is exactly "application/json" is recorded; a
                // value such as "application/json; charset=utf-8" would still get a reply but
                // would not be counted.
                if ("POST".equals(exchange.getRequestMethod())
                        && "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                    received.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                // Read and parse failures are rethrown unchecked so the lambda compiles as a
                // handler.
                throw new RuntimeException(e);
            }
            if (retryAfter != null) {
                exchange.getResponseHeaders().set("Retry-After", retryAfter);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        // The SDK keeps process-wide singletons; each test starts from a fresh process state.
        reset(GarvevoMobileAnalytics.class, "INSTANCE", null);
        reset(AnalyticsSession.class, "instance", null);
        reset(AnalyticsSession.class, "activeScreens", 0);

        // setup() takes the activity through create, start and resume, as a real foreground screen
        // would be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoMobileAnalyticsConfiguration configuration = new GarvevoMobileAnalyticsConfiguration();
        configuration.setScheme("http");
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getAddress().getPort());
        // Called after the resets, so this is a new instance and the configuration applies only to
        // this test.
        analytics = GarvevoMobileAnalytics.getInstance();
        analytics.setConfiguration(configuration);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Passing null as the target of Field.set works only because every field reset here is static;
     * setAccessible lets it write private fields.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lists the received event types in arrival order; it serves for order checks and as the
     * failure message in awaitTypes.
     */
    private List<String> types() throws Exception {
        List<String> types = new CopyOnWriteArrayList<>();
        for (JSONObject json : received) {
            types.add(json.getString("type"));
        }
        return types;
    }

    /**
     * Polls every 50 ms until count posts have arrived or millis pass, then waits 300 ms more so
     * that an extra post makes the exact check fail. For example, awaitTypes(2, 5000) with two
     * posts at 120 ms returns at about 420 ms, and fails if a third has arrived by then.
     */
    private void awaitTypes(int count, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (received.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(types().toString(), count, received.size());
    }

    private int storedEvents() {
        // Opens a new DAO on a new database helper for each call and counts the events still
        // stored, meaning not yet accepted by the server.
        return new SQLAnalyticsEventsDAO(new AnalyticsDatabase(activity.getApplicationContext())).getEvents().size();
    }

    @Test
    public void sessionAndEventsArePostedOnceAndDeletedWhenAccepted() throws Exception {
        List<Throwable> forwarded = new CopyOnWriteArrayList<>();
        // The default handler is set before setCaptureUncaughtExceptions; the later check that
        // exactly one exception reached it shows the SDK passes crashes on to the handler it
        // found.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> forwarded.add(e));
        GarvevoMobileAnalytics.setCaptureUncaughtExceptions();
        analytics.onActivityStarted(activity);
        awaitTypes(2, 5000);
        // containsAll is used because the two session events may arrive in either order.
        assertTrue(types().containsAll(List.of("APP_START", "APP_DOWNLOADED")));

        analytics.logRegisterEvent();
        // The short sleeps put the events in separate milliseconds; the check below expects them
        // in logging order.
        Thread.sleep(5);
        analytics.logPurchaseEvent("stay", "week", 9.99, "EUR");
        Thread.sleep(5);
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running while the SDK records APP_CRASH.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        awaitTypes(5, 5000);
        assertEquals(List.of("REGISTER", "PURCHASE", "APP_CRASH"), types().subList(2, 5));
        // Index 3 is PURCHASE: two session events, then REGISTER at index 2.
        JSONObject purchase = received.get(3);
        assertEquals("9.99", purchase.getJSONObject("params").getString("amount"));
        assertEquals("week", purchase.getJSONObject("params").getString("label"));
        // The exception is built without a message, and errorMessage is expected to be its class
        // name.
        assertEquals("java.lang.IllegalStateException", received.get(4).getJSONObject("params").getString("errorMessage"));
        assertEquals(activity.getPackageName(), purchase.getString("appId"));
        assertEquals(1, forwarded.size());
        // Zero rows left means each accepted event was deleted after its 200.
        assertEquals(0, storedEvents());

        // The session ends 10 s after the last screen stops; delivery stops with it, so the
        // close event is sent at the latest when the next session starts.
        analytics.onActivityStopped(activity);
        // 10.5 s is half a second past the 10 s window, so the session has surely ended.
        Thread.sleep(10500);
        analytics.onActivityStarted(activity);
        awaitTypes(7, 5000);
        // Order is not checked because both events are sent when the new session starts.
        assertTrue(types().subList(5, 7).containsAll(List.of("APP_CLOSE", "APP_START")));
    }

    @Test
    public void inTheNextSessionARefusedEventIsSentAgainWhenTheNetworkReturnsAndEventsSayItsType() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts on a connected wifi network so that the change later on counts as a real loss and
        // return.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        analytics.onActivityStarted(activity);
        awaitTypes(2, 5000);
        // A second session: the first one's close stopped the monitors, its start made new ones.
        analytics.onActivityStopped(activity);
        Thread.sleep(10500);
        analytics.onActivityStarted(activity);
        awaitTypes(4, 5000);
        // From here the server refuses; the refused REGISTER must stay in the store, as the count
        // of one checks.
        status.set(503);
        analytics.logRegisterEvent();
        awaitTypes(5, 5000);
        assertEquals(1, storedEvents());

        status.set(200);
        // Going offline first and then back online gives an availability flip that the network
        // monitor reports; a broadcast with the network unchanged would not trigger anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the queued broadcast to the SDK's receiver before the
        // next state change.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitTypes(6, 5000);
        assertEquals("REGISTER", received.get(5).getString("type"));
        assertEquals(0, storedEvents());
        analytics.logRegisterEvent();
        awaitTypes(7, 5000);
        // A network of TYPE_MOBILE is expected to be reported as "cell".
        assertEquals("cell", received.get(6).getString("networkType"));
    }

    @Test
    public void aRefusedEventIsSentAgainAfterTheServersRetryAfterDelay() throws Exception {
        analytics.onActivityStarted(activity);
        awaitTypes(2, 5000);
        status.set(503);
        // Asks for a retry after one second; the wait of up to 3 s below allows for that delay
        // with no network change to trigger the resend.
        retryAfter = "1";
        analytics.logRegisterEvent();
        awaitTypes(3, 5000);
        status.set(200);
        retryAfter = null;
        awaitTypes(4, 3000);
        assertEquals("REGISTER", received.get(3).getString("type"));
        assertEquals(0, storedEvents());
    }

    @Test
    public void removingAnEventKeepsAnotherOfTheSameMillisecond() throws Exception {
        SQLAnalyticsEventsDAO dao = new SQLAnalyticsEventsDAO(new AnalyticsDatabase(activity.getApplicationContext()));
        long now = System.currentTimeMillis();
        // Both events share one timestamp, so a delete that matched on the timestamp alone would
        // remove both rows.
        dao.saveEvent(new JSONObject().put("type", "REGISTER").put("timestamp", now));
        dao.saveEvent(new JSONObject().put("type", "PURCHASE").put("timestamp", now));
        dao.deleteEvent(dao.getEvents().get(0));
        assertEquals(1, storedEvents());
    }
}
