package com.solretix.offers;

import android.view.View;

/**
 * Closes the offer dialog.
 */
class DismissClickListener implements View.OnClickListener {

	final OffersActivity activity;

	DismissClickListener(OffersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.downloadDialog.dismiss();
	}
}
