/*
 * Shared Robolectric setup for the library's tests. Before each test it clears the SdkInfo,
 * DeviceInfo and UserPayDao singletons by reflection, writes game meta-data onto the application,
 * reinitialises the first two singletons, and starts a MockWebServer that HttpUtil reaches through
 * the any.gateway property. Tests queue canned bodies with reply, read what was sent with request,
 * and collect callback outcomes in Result, whose take idles the main looper until something
 * arrives. tearDownBase clears the property and stops the server, so each test gets its own
 * server.
 */
package com.solnevik.anycore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;


import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.SdkInfo;
import com.solnevik.anycore.db.UserPayDao;
import com.solnevik.anycore.interfaces.AnyCallBack;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Game meta-data on the application, fresh singletons, and the gateway answered by MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnyTestBase {
    protected static final String APP_KEY = "test-app-key";
    protected Application app;
    protected MockWebServer server;

    @Before
    public void setUpBase() throws Exception {
        // Static instances would otherwise outlive a test; nulling them makes each later
        // getInstance build a fresh one.
        setStatic(SdkInfo.class, "sInstance", null);
        setStatic(DeviceInfo.class, "sInstance", null);
        setStatic(UserPayDao.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        // Written before the singletons are initialised on the next lines, with appId 63.
        metaData(63);
        SdkInfo.getInstance().init(app);
        DeviceInfo.getInstance().init(app);
        server = new MockWebServer();
        server.start();
        // server.url("/") gives the mock's base URL, so HttpUtil.gatewayUrl points every request's
        // scheme, host and port at the mock while keeping its path.
        System.setProperty("any.gateway", server.url("/").toString());
    }

    @After
    public void tearDownBase() throws Exception {
        // Cleared so that code running without a server afterwards uses the URLs it is given.
        System.clearProperty("any.gateway");
        server.shutdown();
    }

    /**
     * Replaces the whole bundle, so a test can call it again with a different appId; the app key
     * is always APP_KEY and ZK_DEBUG is always true.
     */
    protected void metaData(int appId) {
        Bundle meta = new Bundle();
        meta.putInt("ANY_APPID", appId);
        meta.putString("ANY_APPKEY", APP_KEY);
        meta.putInt("ANY_JUNIORID", 7);
        meta.putInt("ANY_JUNIORAPPID", 1001);
        meta.putBoolean("ZK_DEBUG", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /**
     * Works only for static fields, because field.set is given a null target.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void reply(String json) {
        // The mock serves queued responses in the order they were added, one per request.
        server.enqueue(new MockResponse().setBody(json));
    }

    protected RecordedRequest request() throws InterruptedException {
        // Waits at most 10 seconds, so a request that never arrives fails the test instead of
        // blocking it.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the gateway");
        }
        return request;
    }

    /** Runs the main looper until the condition holds (callbacks may come on OkHttp's threads). */
    protected static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Fails with an AssertionError after 10 seconds. Each round idles the main looper and
        // sleeps 10 ms, and once the condition holds it idles one more time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a callback got: the success value, or "fail:" + msg. */
    protected static class Result<T> implements AnyCallBack<T> {
        /**
         * A blocking queue because callbacks may arrive on other threads. A null success is stored
         * as the string "null" because the queue rejects null elements.
         */
        final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
        /**
         * volatile so the test thread sees which thread ran the latest callback.
         */
        volatile Thread thread;

        @Override
        public void onSuccess(T t) {
            thread = Thread.currentThread();
            got.add(t == null ? "null" : t);
        }

        @Override
        public void onFailure(String msg) {
            thread = Thread.currentThread();
            // The fail: prefix lets a test tell failures from success values.
            got.add("fail:" + msg);
        }

        public Object take() throws Exception {
            idleUntil(() -> !got.isEmpty());
            // Returns one result per call, in arrival order, after idleUntil has let callbacks
            // posted to the main looper run.
            return got.poll();
        }
    }
}
