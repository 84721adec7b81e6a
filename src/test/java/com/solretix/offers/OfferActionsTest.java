/*
 * Drives the wall's per-row button through download, install and open, and checks the reports the
 * local ad server receives. Each test opens the wall through OffersActivityTest.openWall and works
 * on the first offer, the 星际战机 game with package com.example.game01 and ad id 101. Some tests
 * mount external storage first. putApk fakes a finished download by writing the cached APK and
 * marking the offer DOWNLOADED, which reaches the install and open paths without downloading.
 */
package com.solretix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Row actions and the offer reports. */
public class OfferActionsTest extends ServerTestCase {

    OffersActivity activity;
    AdInfo offer;

    /**
     * Mounts external storage so the download and cache paths see an SD card.
     */
    void openWallOnSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = OffersActivityTest.openWall();
        offer = (AdInfo) activity.offers.get(0);
    }

    void clickRowButton() {
        // Pending main-looper work runs first, so the row shows the latest status before it is
        // read or clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.adapter.findHolder(0).button.performClick();
    }

    String rowButton() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.adapter.findHolder(0).button.getText().toString();
    }

    /**
     * Writes the file where a download would cache game01.apk, and notifyDataSetChanged redraws
     * the row so its button matches the DOWNLOADED status.
     */
    void putApk(byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(AdUtils.getCacheFile("game01.apk"));
        out.write(content);
        out.close();
        offer.adStatus = "DOWNLOADED";
        activity.adapter.notifyDataSetChanged();
    }

    @Test
    public void downloadWithoutSdCardShowsDialog() throws Exception {
        // External storage is left unmounted here, so the click stops at the SD card prompt.
        activity = OffersActivityTest.openWall();
        clickRowButton();
        assertEquals("请您插入SD卡后，再下载！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadSavesApkMarksOfferAndReports() throws Exception {
        openWallOnSdCard();
        clickRowButton();
        assertEquals("开始下载应用：星际战机", ShadowToast.getTextOfLatestToast());
        // A second click while the first download runs only toasts that it is in progress.
        activity.adapter.findHolder(0).button.performClick();
        assertEquals("星际战机正在下载中", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "DOWNLOADED".equals(offer.adStatus));
        assertTrue(AdUtils.getCacheFile("game01.apk").length() > 0);
        assertEquals("安装", rowButton());
        assertEquals("DOWNLOADED", ((AdInfo) OfferStore.fetchAdInfos(activity, 1).get(0)).adStatus);
        assertEquals("101", OffersActivity.downloadedMap.get("com.example.game01"));
        // Two up.action reports are awaited because opening the wall already sends one, the page
        // report with 0 in this field; the download report carries 1 after the publisher id and
        // package.
        assertTrue(await("up.action", 2).stream().anyMatch(r -> r.contains("{rc01;pub-1;com.example.game01;1;")));
        assertTrue(await("ue.action", 1).get(0).contains("\"aid\":\"101\""));
    }

    @Test
    public void failedDownloadToastsAndLeavesOfferNotInstalled() throws Exception {
        openWallOnSdCard();
        // The local server answers 404 for a name ending in neither .png nor .apk, so this
        // download fails.
        offer.downloadUrl = "http://www.adnet.example/files/missing.bin";
        clickRowButton();
        waitFor(() -> "星际战机下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NOT_INSTALLED", offer.adStatus);
        // The failed download is no longer tracked as running, so a later click can start a new
        // one.
        assertFalse(ApkDownloadTask.isDownloading("com.example.game01"));
    }

    @Test
    public void installStartsInstallerForValidApk() throws Exception {
        openWallOnSdCard();
        // target/stub-game.apk is a valid package, so install goes on to the package installer
        // intent.
        putApk(Files.readAllBytes(Paths.get("target/stub-game.apk")));
        clickRowButton();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void installOfBrokenApkDeletesItAndResetsOffer() throws Exception {
        openWallOnSdCard();
        // A body that is not a valid APK makes install delete the cached file and reset the offer.
        putApk("not an apk".getBytes());
        clickRowButton();
        assertFalse(AdUtils.getCacheFile("game01.apk").exists());
        assertEquals("NOT_INSTALLED", offer.adStatus);
        assertEquals("星际战机安装失败,请您从新下载！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openLaunchesInstalledApp() throws Exception {
        ComponentName main = addLauncher("com.example.game01");
        // Marking the package installed and registering its launcher gives the row an open button
        // whose click starts that launcher.
        OfferStore.installedApps.add("com.example.game01");
        activity = OffersActivityTest.openWall();
        clickRowButton();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void openOfMissingAppFallsBackByApkOnSdCard() throws Exception {
        // The package is marked installed but has no launcher, so opening fails; the fallback then
        // depends on whether the APK is still cached.
        OfferStore.installedApps.add("com.example.game01");
        openWallOnSdCard();
        clickRowButton();
        assertEquals("NOT_INSTALLED", offer.adStatus);
        assertEquals("星际战机打开失败,请您从新下载并安装！", ShadowToast.getTextOfLatestToast());

        // One byte is enough: the file's presence, not its contents, moves the offer back to
        // DOWNLOADED.
        putApk(new byte[1]);
        offer.adStatus = "INSTALLED";
        clickRowButton();
        assertEquals("DOWNLOADED", offer.adStatus);
        assertEquals("星际战机打开失败,请您从新安装！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageAddedMarksDownloadedOfferInstalled() throws Exception {
        activity = OffersActivityTest.openWall();
        offer = (AdInfo) activity.offers.get(0);
        // Marks offer 101 downloaded first so the row shows install; a PACKAGE_ADDED for game09
        // leaves it unchanged, and only one for com.example.game01 switches it.
        activity.onDownLoadCompleted("101", "com.example.game01");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game09")));
        assertEquals("安装", rowButton());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game01")));
        assertEquals("打开", rowButton());
        assertEquals("INSTALLED", offer.adStatus);
        assertEquals("INSTALLED", ((AdInfo) OfferStore.fetchAdInfos(activity, 1).get(0)).adStatus);
    }

    @Test
    public void fetchedPageIsReportedShownOnce() throws Exception {
        OffersActivityTest.openWall();
        String report = await("up.action", 1).get(0);
        // The page report lists the ten ad ids 101 to 110 of page 1, each followed by a comma,
        // then the publisher id and a comma-joined list starting rc01,rc02.
        assertTrue(report.contains("{101,102,103,104,105,106,107,108,109,110,;pub-1;rc01,rc02,"));
        assertTrue(report.contains(";0;"));
        // The pause gives a duplicate report time to arrive, but exactly one must be received.
        Thread.sleep(300);
        assertEquals(1, server.received("up.action").size());
    }
}
