/*
 * Checks OfferStore's paging and status persistence in the Robolectric application's storage.
 * Twelve offers saved in descending id order come back in that saved order, ten to a page, and
 * updateAdStatus changes the stored status of one offer only.
 */
package com.solretix.offers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfferStoreTest {

    @Test
    public void pagesKeepSavedOrderAndStatusUpdatesPersist() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList offers = new ArrayList();
        // Saving id12 down to id1 shows that pages keep insertion order, not id order.
        for (int i = 12; i >= 1; i--) {
            AdInfo offer = new AdInfo();
            offer.setId("id" + i);
            offer.setAdStatus("NOT_INSTALLED");
            offer.setDownloadUrl("http://host/g" + i + ".apk");
            offer.setAppName("app" + i);
            offers.add(offer);
        }
        OfferStore.saveAdInfos(context, offers, 30);
        assertEquals(12, OfferStore.countAdInfos(context));
        ArrayList first = OfferStore.fetchAdInfos(context, 1);
        assertEquals(10, first.size());
        assertEquals("id12", ((AdInfo) first.get(0)).adId);
        // Page 2 holds saved positions 10 and 11, that is id2 then id1; page 3 starts past the end
        // and is empty.
        AdInfo last = (AdInfo) OfferStore.fetchAdInfos(context, 2).get(1);
        assertEquals("id1", last.adId);
        assertEquals("http://host/g1.apk", last.downloadUrl);
        assertEquals("app1", last.appName);
        assertEquals(0, OfferStore.fetchAdInfos(context, 3).size());
        // The third argument of saveAdInfos is kept per offer and read back by getRemarks.
        assertEquals(30, OfferStore.getRemarks(context, "id1"));

        OfferStore.updateAdStatus(context, "id1", "DOWNLOADED");
        assertEquals("DOWNLOADED", ((AdInfo) OfferStore.fetchAdInfos(context, 2).get(1)).adStatus);
        assertEquals("NOT_INSTALLED", ((AdInfo) OfferStore.fetchAdInfos(context, 2).get(0)).adStatus);
    }
}
