package com.solretix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OffersActivityTest extends ServerTestCase {

    static View view(OffersActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    static String text(OffersActivity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    @Test
    public void offlineWithEmptyStoreShowsErrorPanelAndDialog() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(activity, "solretix_errorNotice_Layout").getVisibility());
        assertEquals("网络连接失败，请尝试连接网络", text(activity, "solretix_errorNotice_TextView"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败，请尝试连接网络", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wallOpensWithFirstPage() throws Exception {
        OfferStore.installedApps.add("com.example.game02");
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();
        waitFor(() -> activity.adapter != null);
        assertEquals("赚取积分", text(activity, "solretix_title_TextView"));
        assertEquals(10, activity.offers.size());
        ListView list = (ListView) view(activity, "solretix_adListView");
        System.out.println("children " + list.getChildCount());
    }
}
