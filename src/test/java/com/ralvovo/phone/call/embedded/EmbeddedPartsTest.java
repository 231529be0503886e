/*
 * Checks the embedded helpers against a local HTTP server and real parcels. fetch() starts an
 * AsyncHttpClient request and returns a queue that the pool thread fills with either "status body"
 * or the Throwable. Each test therefore blocks on poll with a timeout instead of sleeping. The
 * remaining tests call the send conditions, Base64Decoder, BackgroundExecutors and ParcelCreators
 * directly and compare their results with fixed values.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP client, send conditions, Base64, executors and parcel creators. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedPartsTest {

    /**
     * A single client serves every fetch in a test, including the two that are in flight at the
     * same time.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    private BlockingQueue<Object> fetch(String url, RequestParams params) {
        // Each fetch delivers one result, so two slots are enough; add would throw if the queue
        // were ever full.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(2);
        client.fetch(null, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                results.add(statusCode + " " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                results.add(error);
            }
        });
        return results;
    }

    @Test
    public void fetchSendsQueryAsksGzipAndDecodesIt() throws Exception {
        LocalServer server = new LocalServer();
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gzip);
        out.write("zipped body".getBytes("UTF-8"));
        out.close();
        server.routes.put("/data.gz", gzip.toByteArray());
        RequestParams params = new RequestParams();
        params.put("q", "a b");
        params.put("n", "1");
        // The server returns raw gzip bytes; the body arrives as plain text because the client
        // asks for gzip and decodes it.
        assertEquals("200 zipped body", fetch(server.url("/data.gz"), params).poll(10, TimeUnit.SECONDS));
        // The server records the encoded query followed by the gzip encoding the client asked for.
        assertEquals("q=a+b&n=1 gzip", server.lastHeaders.get("/data.gz"));
        // An unknown path gets a 500 with an empty body, and it still arrives through onSuccess,
        // not onFailure.
        assertEquals("500 ", fetch(server.url("/none"), null).poll(10, TimeUnit.SECONDS));

        // Two fetches in flight at once on the one client: the server answers neither until both arrived.
        CountDownLatch bothArrived = new CountDownLatch(2);
        // Each request waits up to 5 seconds for the other to arrive before it is answered.
        server.server.createContext("/city", exchange -> {
            bothArrived.countDown();
            try {
                bothArrived.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The raw query is echoed back, so each result shows which request it answers.
            byte[] body = exchange.getRequestURI().getRawQuery().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        RequestParams oslo = new RequestParams();
        oslo.put("city", "Oslo");
        RequestParams lima = new RequestParams();
        lima.put("city", "Lima");
        BlockingQueue<Object> first = fetch(server.url("/city"), oslo);
        BlockingQueue<Object> second = fetch(server.url("/city"), lima);
        assertEquals("200 city=Oslo", first.poll(10, TimeUnit.SECONDS));
        assertEquals("200 city=Lima", second.poll(10, TimeUnit.SECONDS));
        assertEquals(0, bothArrived.getCount());
        server.stop();
    }

    @Test
    public void droppedConnectionsAreRetriedThreeTimes() throws Exception {
        LocalServer server = new LocalServer();
        AtomicInteger attempts = new AtomicInteger();
        server.server.createContext("/drop", exchange -> {
            attempts.incrementAndGet();
            // Closing the exchange without sending a response makes the client read a dropped
            // connection, which is an IOException that RetryHandler can retry.
            exchange.close();
        });
        assertTrue(fetch(server.url("/drop"), null).poll(30, TimeUnit.SECONDS) instanceof Throwable);
        // Four attempts are made: the first one plus three retries, after which onFailure gets the
        // error.
        assertEquals(4, attempts.get());
        server.stop();
    }

    @Test
    public void sendConditions() {
        TimingState state = new TimingState();
        long now = System.currentTimeMillis();
        assertTrue(new SendConditions.Condition().shouldSend(false));
        assertFalse(new SendConditions.AlwaysTrueCondition().shouldSend(false));
        state.lastTimestamp = now - 5000;
        // With 3000, 5 seconds since the last send is too soon and 11 seconds is long enough.
        assertFalse(new SendConditions.IntervalCondition(state, 3000).shouldSend(true));
        state.lastTimestamp = now - 11000;
        assertTrue(new SendConditions.IntervalCondition(state, 3000).shouldSend(true));
        // The count must be strictly greater than the threshold: 5 against 5 refuses and 6 sends.
        assertFalse(new SendConditions.CountCondition(() -> 5, 5).shouldSend(true));
        assertTrue(new SendConditions.CountCondition(() -> 6, 5).shouldSend(true));
        // The daily condition refuses after 23 hours and sends after 25.
        state.lastTimestamp = now - 23 * 3600000L;
        assertFalse(new SendConditions.DailyCondition(state).shouldSend(true));
        state.lastTimestamp = now - 25 * 3600000L;
        assertTrue(new SendConditions.DailyCondition(state).shouldSend(true));
    }

    @Test
    public void base64DecodesWithAndWithoutPadding() throws Exception {
        assertEquals("Hello!", new String(Base64Decoder.decode("SGVsbG8h"), "UTF-8"));
        assertEquals("Hello", new String(Base64Decoder.decode("SGVsbG8="), "UTF-8"));
        assertEquals("Hell", new String(Base64Decoder.decode("SGVsbA=="), "UTF-8"));
        // The line break and the non-Base64 character are skipped during decoding.
        assertEquals("Hello!", new String(Base64Decoder.decode("SGVs\nbG8h\u00e9"), "UTF-8"));
        byte[] bytes = {(byte) 0xFB, (byte) 0xFF, 0, 1, 2};
        // The bytes 0xFB and 0xFF round-trip, which shows that high bytes are not sign-extended.
        assertArrayEquals(bytes, Base64Decoder.decode(java.util.Base64.getEncoder().encodeToString(bytes)));
    }

    @Test
    public void executorsRunInOrderAndSurviveThrowsAndShutdown() {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        // Each task throws after recording its name, yet all three run in order, so one failing
        // SafeTask does not stop the primary executor.
        for (int i = 0; i < 3; i++) {
            final String name = "p" + i;
            BackgroundExecutors.executeOnPrimary(new SafeTask() {
                @Override
                public void doWork() {
                    ran.add(name);
                    throw new IllegalStateException(name);
                }
            });
        }
        BackgroundExecutors.shutdownAndAwait();
        assertEquals("[p0, p1, p2]", ran.toString());
        // After shutdownAndAwait both executors accept work again, which brings the list to five
        // entries.
        BackgroundExecutors.executeOnPrimary(() -> ran.add("again"));
        BackgroundExecutors.executeOnSecondary(() -> ran.add("second"));
        BackgroundExecutors.shutdownAndAwait();
        assertEquals(5, ran.size());
    }

    @Test
    public void parcelCreatorsRoundTrip() {
        final List<ClassLoader> loaders = new ArrayList<ClassLoader>();
        // The factory records the loader it is given on each call, so the test can check which
        // loader each creator overload passes.
        ParcelFactory factory = new ParcelFactory() {
            @Override
            public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
                loaders.add(classLoader);
                return parcel.readString();
            }

            @Override
            public Object[] newArray(int size) {
                return new String[size];
            }
        };
        Parcel parcel = Parcel.obtain();
        parcel.writeString("caller");
        parcel.writeString("again");
        // The parcel must be rewound before reading, because writing left the position at the end.
        parcel.setDataPosition(0);
        Parcelable.Creator creator = ParcelCreators.newCreator(factory);
        assertEquals("caller", creator.createFromParcel(parcel));
        assertEquals(3, creator.newArray(3).length);
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("again",
                ((Parcelable.ClassLoaderCreator) creator).createFromParcel(parcel, loader));
        // Only the second call's loader is checked; it is the one passed to the two-argument
        // overload.
        assertEquals(Collections.singletonList(loader), loaders.subList(1, 2));
        parcel.recycle();
    }
}
