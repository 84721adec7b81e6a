/*
 * Base class for the Robolectric tests that need the ad server. Before each test it grants
 * phone-state and internet permissions and sets publisher id pub-1. It also clears the static
 * installedApps and downloadedMap so tests don't see each other's state, then starts a
 * StubAdServer that is stopped after the test. The helpers find views by resource name, register
 * launchers, and poll the main looper until a condition or a request count is met.
 */
package com.solretix.offers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solretix.adserver.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-in ad server for each test and resets the SDK's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected StubAdServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        AdManager.setPublisherId("pub-1");
        OfferStore.installedApps.clear();
        OffersActivity.downloadedMap.clear();
        // Two servers cannot both bind port 80, so each test's server must be stopped before the
        // next test starts it, which stopServer does.
        server = StubAdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Installs a launcher activity for the package, as an installed app has. */
    ComponentName addLauncher(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    static View view(Object parent, String name) {
        // The id is looked up by name in the com.solretix.offers package; an unknown name gives id
        // 0.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.solretix.offers");
        // A parent that is neither a Dialog nor an Activity fails with ClassCastException.
        return parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
    }

    static String text(Object parent, String name) {
        return ((TextView) view(parent, name)).getText().toString();
    }

    /** Runs the main looper until done holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds with a 20 ms sleep bound the wait at about 10 seconds; the looper is idled
        // each round so posted UI work can satisfy the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the server has received count requests for the action. */
    List<String> await(String action, int count) throws Exception {
        // Returns a copy of all requests received for the action, which may be more than count.
        waitFor(() -> server.received(action).size() >= count);
        return server.received(action);
    }
}
