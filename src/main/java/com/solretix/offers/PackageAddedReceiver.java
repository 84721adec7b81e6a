package com.solretix.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks a downloaded offer INSTALLED once its package is installed.
 */
class PackageAddedReceiver extends BroadcastReceiver {

	final OffersActivity activity;

	PackageAddedReceiver(OffersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		String adId = (String) OffersActivity.downloadedMap.get(packageName);
		if (adId == null)
			return;
		for (int i = 0; i < activity.offers.size(); i++) {
			AdInfo offer = (AdInfo) activity.offers.get(i);
			if (adId.equals(offer.adId))
				offer.adStatus = "INSTALLED";
		}
		OfferStore.updateAdStatus(activity, adId, "INSTALLED");
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
