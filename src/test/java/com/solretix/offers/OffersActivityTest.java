/*
 * Opens OffersActivity under Robolectric with the local ad server behind it. The tests check the
 * header, paging, stored pages, error panels, the offer dialog and how onResponseFinished merges a
 * page. openWall is shared with OfferActionsTest: it builds the activity and then polls, because
 * the first page arrives after setup returns. scrollToFooter reports the last list position as
 * visible, and that makes the wall request the next page.
 */
package com.solretix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The offer wall against the stand-in ad server. */
public class OffersActivityTest extends ServerTestCase {

    static OffersActivity openWall() throws Exception {
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
        waitFor(() -> activity.adapter != null && activity.offers.size() > 0);
        return activity;
    }

    static void scrollToFooter(OffersActivity activity) {
        ListView list = (ListView) view(activity, "solretix_adListView");
        // With first visible item count-1, one visible item and count items in total, the footer
        // is the visible row, as when the user scrolls to the bottom.
        activity.onScroll(list, list.getCount() - 1, 1, list.getCount());
    }

    @Test
    public void offlineWithEmptyStoreShowsErrorPanelAndDialog() {
        // A null active network makes the wall show its error panel and dialog during setup, so
        // these asserts need no waitFor.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(activity, "solretix_errorNotice_Layout").getVisibility());
        assertEquals("网络连接失败，请尝试连接网络", text(activity, "solretix_errorNotice_TextView"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败，请尝试连接网络", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wallOpensWithHeaderAndFirstPage() throws Exception {
        // The header score comes from the AdScore preferences, and a package in installedApps
        // makes its row show 打开 (open) instead of 免费安装 (free install).
        AdUtils.savePrefString(app, "AdScore", "score", "35");
        OfferStore.installedApps.add("com.example.game02");
        OffersActivity activity = openWall();
        assertEquals("赚取积分", text(activity, "solretix_title_TextView"));
        assertEquals("我的积分", text(activity, "solretix_myScorelabe_TextView"));
        assertEquals("35", text(activity, "solretix_userScore_TextView"));
        assertEquals(10, activity.offers.size());
        OfferViewHolder first = activity.adapter.findHolder(0);
        assertEquals("星际战机", first.title.getText().toString());
        assertEquals("免费下载星际战机，安装后打开即得10积分", first.text.getText().toString());
        assertEquals("免费安装", first.button.getText().toString());
        assertEquals("打开", activity.adapter.findHolder(1).button.getText().toString());
    }

    @Test
    public void scrollingLoadsNextPageUntilTheEnd() throws Exception {
        OffersActivity activity = openWall();
        scrollToFooter(activity);
        // The second sw.action request asks from start=10, and its page brings the wall to 12
        // offers; the footer then reports the end and hides its progress bar.
        waitFor(() -> activity.offers.size() == 12);
        assertTrue(server.received("sw.action").get(1).contains("&start=10&"));
        assertEquals("已到达末尾", text(activity, "solretix_footview_TextView"));
        assertEquals(View.GONE, view(activity, "solretix_footview_ProgressBar").getVisibility());
    }

    @Test
    public void reopenedWallShowsStoredPageWithoutRequest() throws Exception {
        openWall();
        // The second activity shows the page stored by the first without a new sw.action request,
        // and its next page still starts at 10.
        OffersActivity second = Robolectric.buildActivity(OffersActivity.class).setup().get();
        assertEquals(10, second.offers.size());
        assertEquals("星际战机", ((AdInfo) second.offers.get(0)).title);
        assertEquals(1, server.received("sw.action").size());
        scrollToFooter(second);
        waitFor(() -> second.offers.size() == 12);
        assertTrue(server.received("sw.action").get(1).contains("&start=10&"));
    }

    @Test
    public void failingServerOnFirstLoadShowsFetchError() throws Exception {
        // With the server stopped the first request fails, so the panel shows the fetch error.
        server.stop();
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
        waitFor(() -> view(activity, "solretix_errorNotice_Layout").getVisibility() == View.VISIBLE);
        assertEquals("获取数据失败", text(activity, "solretix_errorNotice_TextView"));
        // The server is restarted because stopServer in ServerTestCase stops it again after the
        // test.
        server = com.solretix.adserver.StubAdServer.start();
    }

    @Test
    public void rowTapOpensOfferDialogWhoseButtonRunsRowAction() throws Exception {
        OffersActivity activity = openWall();
        ListView list = (ListView) view(activity, "solretix_adListView");
        // Position 0 and the last position, the footer, open no dialog; position 1 shows the first
        // offer, so offer rows start at list position 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(null, list.getCount() - 1, 0);
        Dialog dialog = activity.downloadDialog;
        assertFalse(dialog.isShowing());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(dialog.isShowing());
        assertEquals("星际战机", text(dialog, "dialog_appname"));
        assertEquals("星际战机：一款好玩又好用的应用。", text(dialog, "dialog_abstruct"));
        assertEquals("免费下载星际战机，安装后打开即得10积分", text(dialog, "dialog_detail"));
        assertEquals("免费安装", text(dialog, "dialog_downLoad"));
        view(dialog, "dialog_cancel").performClick();
        assertFalse(dialog.isShowing());

        list.performItemClick(list.getChildAt(1), 1, 0);
        // The dialog's download button closes the dialog and runs the row action; with no SD card
        // mounted, that action is the SD card prompt.
        view(dialog, "dialog_downLoad").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("请您插入SD卡后，再下载！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listedOffersAreDroppedAndRemarksMinusTwoKeepsOffset() throws Exception {
        OffersActivity activity = openWall();
        AdInfo listed = new AdInfo();
        listed.setId("101");
        AdInfo fresh = new AdInfo();
        fresh.setId("999");
        // Offer 101 is already on the wall and is dropped, so only 999 is added (10 to 11); with
        // remarks -2 the footer keeps loading, and the next request still starts at 10, not 11.
        activity.onResponseFinished(new ArrayList(Arrays.asList(listed, fresh)), false, -2);
        assertEquals(11, activity.offers.size());
        assertEquals("正在加载...", text(activity, "solretix_footview_TextView"));
        scrollToFooter(activity);
        assertTrue(await("sw.action", 2).get(1).contains("&start=10&"));
    }

    @Test
    public void pageOfOnlyListedOffersEndsTheList() throws Exception {
        OffersActivity activity = openWall();
        // A page whose offers are all already listed adds nothing and ends the list, even though
        // its remarks value is 20.
        activity.onResponseFinished(new ArrayList(activity.offers.subList(0, 2)), false, 20);
        assertEquals(10, activity.offers.size());
        assertEquals("已到达末尾", text(activity, "solretix_footview_TextView"));
    }
}
