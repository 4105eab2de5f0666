package com.example.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.example.quotes.Services.DataService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import webapi.QuotesApi;

/**
 * Runs the app as the host would, against the web API stand-in: it starts the Firebase provider,
 * runs the services that the app starts and builds the activities that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String ADA = "ada@example.com";

    Application app;
    SharedPreferences prefs;
    QuotesApi api;
    HttpServer gateway;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        startApi(24 * 3600 * 1000L);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.quotes.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        if (gateway == null) {
            api.stop();
        } else {
            gateway.stop(0);
        }
        FirebaseApp.clearInstancesForTest();
    }

    /** (Re)starts the web API stand-in, fresh from its seed, with this token lifetime. */
    void startApi(long tokenLifetimeMillis) throws Exception {
        if (api != null) {
            api.stop();
        }
        int port = Uri.parse(app.getString(R.string.signin_api)).getPort();
        api = new QuotesApi(port, Paths.get("stubs", "webapi"), tokenLifetimeMillis);
        api.start();
    }

    /** Answers every request in the API's place with this status and body, as a proxy would. */
    void answerEveryRequestWith(int status, String body) throws Exception {
        if (gateway == null) {
            api.stop();
        } else {
            gateway.stop(0);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.signin_api)).getPort()), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        gateway.start();
    }

    /** Signs in at the web API as the app does and stores the token and id as the app does. */
    void signIn(String email, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.signin_api)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONObject().put("email", email).put("password", password).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        JSONObject answer = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        prefs.edit().putString("token", answer.getString("token")).putString("_id", answer.getString("_id")).commit();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the AsyncTasks started so far, such as picture downloads, and idles their results in. */
    static void finishAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each intent that the app started to one DataService, as Android would. */
    void runServices() {
        Intent intent;
        int startId = 0;
        ServiceController<DataService> service = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(DataService.class.getName(), intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(DataService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Counts DataService's answers, which it broadcasts for every request, failed or not. */
    AtomicInteger countServiceAnswers() {
        AtomicInteger answers = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.incrementAndGet();
            }
        }, new IntentFilter(DataService.MESSAGE_SERVICE));
        return answers;
    }

    /** Builds the activity that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return controllerOf(shadowOf(from).getNextStartedActivity(), cls).get();
    }

    static <T extends Activity> ActivityController<T> controllerOf(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** MainActivity with a stored token, once the pager shows. */
    ActivityController<MainActivity> startSignedIn() throws Exception {
        signIn(ADA, "lovelace");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runServices();
        View pager = controller.get().findViewById(R.id.view_pager);
        waitFor("the pager", () -> pager.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** The view of the pager's fragment of this class. */
    static View pageOf(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
