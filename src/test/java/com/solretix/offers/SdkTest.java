/*
 * Covers the SDK outside the wall: AdManager start-up and points, the push service and its
 * notifications, AdUtils dialogs, storage and image cache, launching apps, the WAP proxy rewrite,
 * location, Base64 and MD5. Each test runs against the local ad server set up by ServerTestCase.
 * The asserts check what the server received per action, or Robolectric's record of started
 * activities, services and notifications. host gives a plain resumed Activity to start things
 * from, and nextService pops the next service the application started.
 */
package com.solretix.offers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.solretix.push.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

/** SDK start, points, push, dialogs and the publisher's calls. */
public class SdkTest extends ServerTestCase {

    Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void initUploadsDeviceInfoScansAppsStartsPushAndQueriesPoints() throws Exception {
        // init sends the device info, the installed package list and a points query, fills
        // installedApps and starts MyService; each result is polled for rather than expected on
        // return.
        AdManager.init(host());
        assertTrue(await("upinfo.action", 1).get(0).contains("\"package_name\":\"com.solretix.offers\""));
        assertTrue(await("ins.action", 1).get(0).contains("'com.solretix.offers',"));
        await("cs.action", 1);
        waitFor(() -> OfferStore.installedApps.contains("com.solretix.offers"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(MyService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void pushServiceIsNotStartedTwice() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyService.class);
        // The activity manager reports MyService as already running, so the starter thread must
        // start no service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        AdManager.context = app;
        PushServiceStarter starter = new PushServiceStarter();
        starter.start();
        // join waits for the starter thread to finish, so the assertion sees its outcome.
        starter.join();
        assertNull(nextService());
    }

    @Test
    public void wallWithoutPublisherIdFails() {
        // A null publisher id makes the wall's setup throw.
        AdManager.setPublisherId(null);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> Robolectric.buildActivity(OffersActivity.class).setup());
        assertTrue(e.getMessage().startsWith("Publisher ID is not set!"));
    }

    @Test
    public void pointsChangeAndQuerySaveTheAnswer() throws Exception {
        AdManager.changePoints(app, 25);
        // ops.action sends the change as score=25; the local server adds it to a per-imei total
        // and answers the new total, 25.
        assertTrue(await("ops.action", 1).get(0).contains("&score=25&"));
        waitFor(() -> AdManager.getPoints(app) == 25);
        // The local value is overwritten with 3 so the points query can be seen replacing it with
        // the server's 25.
        AdUtils.savePrefString(app, "AdScore", "score", "3");
        AdManager.queryPoints(app);
        await("cs.action", 1);
        waitFor(() -> AdManager.getPoints(app) == 25);
        // A non-numeric answer parses to -1.
        assertEquals(-1, AdManager.parseUserScore("error", 1));
    }

    @Test
    public void pushShowsAdThenNextFetchGetsErrorAndOnlySetsTime() throws Exception {
        // The first ad.action brings a push ad, shown as one notification that opens
        // OffersActivity; imsi and position go out empty, and 3600 is saved as the next fetch
        // time.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("限时推荐", shadowOf(notification).getContentTitle().toString());
        assertEquals("星际战机新版上线，快来领取积分", shadowOf(notification).getContentText().toString());
        assertEquals(OffersActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(server.received("ad.action").get(0).contains("&imsi=&position=&pn="));
        assertEquals(3600, AdUtils.getPrefInt(app, "push", "nextadtime"));

        // The next fetch is scheduled on the main looper, and advancing it by 3600 seconds runs
        // it; the error answer's value 600 becomes the next fetch time, and no notification is
        // added.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        await("ad.action", 2);
        waitFor(() -> AdUtils.getPrefInt(app, "push", "nextadtime") == 600);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // parseAdInfo returns null for an ok head with no body and for an error head.
        assertNull(AdParser.parseAdInfo(app, "{\"ad\":{\"head\":{\"appid\":\"ok\"}}}"));
        assertNull(AdParser.parseAdInfo(app, "{\"ad\":{\"head\":{\"appid\":\"error\"},\"body\":{\"command\":\"x\",\"value\":\"\"}}}"));
    }

    /**
     * Idling after the click runs what the button posted to the main looper, such as dismissing
     * the dialog.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsOpenWallCloseAndOpenSettings() {
        Activity activity = host();
        // With true the positive button reads 获取积分 (get points) and opens the wall, and the
        // negative button closes the dialog; with false the negative button reads 确定 (OK) and
        // closes it.
        AdUtils.showDialog(activity, "提示", "积分不足", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取积分", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(OffersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AdUtils.showDialog(activity, "提示", "积分不足", true);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AdUtils.showDialog(activity, "提示", "完成", false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        // The network error dialog's positive button opens the wireless settings; the final assert
        // shows nothing else was started.
        AdUtils.showNetworkErrorDialog(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void base64PadsAndSpacesEveryFifteenGroups() {
        // Inputs of 1, 2 and 3 bytes give 2, 1 and 0 padding characters.
        assertEquals("YQ==", Base64Encoder.encode("a".getBytes()));
        assertEquals("YWI=", Base64Encoder.encode("ab".getBytes()));
        assertEquals("YWJj", Base64Encoder.encode("abc".getBytes()));
        // 48 bytes encode to 64 characters, 16 groups of 4; a space after every 15 groups puts the
        // only space after character 60.
        byte[] raw = new byte[48];
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) (i * 7);
        String plain = Base64.getEncoder().encodeToString(raw);
        assertEquals(plain.substring(0, 60) + " " + plain.substring(60), Base64Encoder.encode(raw));
    }

    @Test
    public void hasEnoughStorageComparesFreeSdCardSpace() {
        // Unmounted external storage counts as not enough space.
        assertFalse(AdUtils.hasEnoughStorage(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 5120 available blocks of ShadowStatFs's 4096 bytes make 20 MiB (free blocks are 0), so a
        // request for 10 passes and one for 30 fails, consistent with the argument counting
        // megabytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 0, 5120);
        assertTrue(AdUtils.hasEnoughStorage(10));
        assertFalse(AdUtils.hasEnoughStorage(30));
    }

    @Test
    public void launchAppStartsInstalledLauncherOnly() {
        ComponentName main = addLauncher("com.example.game03");
        Activity activity = host();
        // game04 has no launcher, so nothing starts.
        AppLauncher.launchApp(activity, "com.example.game04");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppLauncher.launchApp(activity, "com.example.game03");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void imageIsFetchedOnceThenReadFromSdCardCache() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] icon = Files.readAllBytes(Paths.get("stubs/icon.png"));
        String url = "http://www.adnet.example/files/icon05.png";
        // The first load downloads the icon and caches it as icon05.solreTix; the second reads
        // that file, so the server sees only one request.
        assertArrayEquals(icon, AdUtils.loadImageBytes(app, url, false));
        assertTrue(AdUtils.getCacheFile("icon05.solreTix").exists());
        assertArrayEquals(icon, AdUtils.loadImageBytes(app, url, false));
        assertEquals(1, server.received("icon05.png").size());
        // The local server answers 404 for a name without .png, so the load gives null.
        assertNull(AdUtils.loadImageBytes(app, "http://www.adnet.example/files/icon06", false));

        // A one-shot server on a free port announces a 0x400 (1024-byte) chunk, sends only 3 bytes
        // and closes, so the body is cut short.
        ServerSocket cut = new ServerSocket(0);
        new Thread(() -> {
            try (cut; Socket socket = cut.accept()) {
                socket.getInputStream().read(new byte[4096]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes());
            } catch (IOException e) {
            }
        }).start();
        // A cut-off body gives null and leaves no partial file in the cache.
        assertNull(AdUtils.loadImageBytes(app, "http://localhost:" + cut.getLocalPort() + "/icon07.png", false));
        assertFalse(AdUtils.getCacheFile("icon07.solreTix").exists());
    }

    @Test
    public void proxyRewritesHostOnWapApnOnly() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wap).setExtraInfo("CMWAP");
        shadowOf(manager).setActiveNetworkInfo(wap);
        String url = "http://www.adnet.example/adreq/cs.action?imei=1";
        assertArrayEquals(new String[] { "http://10.0.0.172/adreq/cs.action?imei=1", "www.adnet.example" },
                ProxyResolver.resolve(app, url));
        // With cmnet, resolve returns null and the URL is left as it is.
        shadowOf(wap).setExtraInfo("cmnet");
        assertNull(ProxyResolver.resolve(app, url));
    }

    @Test
    public void locationAndChecksumFormats() {
        // With no known location the result is empty.
        assertEquals("", LocationProvider.getLocation(app));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The format is longitude,latitude#latitude,longitude.
        assertEquals("116.4,39.9#39.9,116.4", LocationProvider.getLocation(app));
        // The expected value is the standard MD5 of "abc" as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }
}
