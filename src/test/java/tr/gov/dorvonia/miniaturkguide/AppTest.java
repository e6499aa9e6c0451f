package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.service.ApiClient;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;

/**
 * Base of the app's tests: the stub visitor service runs, the device is on Wi-Fi, and the app's
 * stored preferences start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs once per class, before any activity is built, so the start-up chain's first requests
     * already have a service to answer them.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubService.start();
    }

    /**
     * Every test starts online. A test that wants the offline path calls setConnected(false) after
     * this has run.
     */
    @Before
    public void onWifi() {
        setConnected(true);
    }

    /** Wi-Fi connected or not, mobile data off. */
    protected static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set each time, so Wi-Fi is the only one that can ever report
        // connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String typeName, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The shadow leaves the type name out, which SplashScreenActivity reads.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; the app's requests run on real threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Deadline of 20 seconds. A condition that never comes true fails with the message instead
        // of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs what the worker threads have posted to the main looper. The 20 ms sleep gives
            // those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs anything the last callback posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the splash screen's start-up chain to its end and returns the screen it opened. */
    protected static Intent startUp() {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash finishes itself once it opens the next screen, so finishing marks the end of
        // the chain.
        idleUntil("the splash screen to move on", () -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The service's Turkish detail reply for a record, for a test to change and hand on. */
    protected static ApiResponse detailReply(String id) {
        ApiParam param = new ApiParam("GetContentDetailResponseByContentId");
        // AppLanguageId=1 gives the Turkish texts the callers compare titles against.
        param.setParams("ContentId=" + id + "&AppLanguageId=1");
        return new ApiClient().post(param);
    }

    /** The prefs SelectLanguageActivity and SelectAudioLanguageActivity leave for Turkish. */
    protected static void chooseTurkish() {
        // Notification "true" makes the dashboard fetch notifications, which
        // DashBoardTest.openDashBoard then waits for.
        prefs().edit().putString("AppLanguage", "").putString("AudioLanguage", "1").putString("AutoGuide", "false")
                .putString("Notification", "true").commit();
    }
}
