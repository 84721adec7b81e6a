package com.solretix.offers;

import android.view.View;

/**
 * Closes the offer dialog, then runs the row button's action.
 */
class InstallOfferClickListener extends DismissClickListener {

	final OfferViewHolder holder;

	InstallOfferClickListener(OffersActivity activity, OfferViewHolder holder) {
		super(activity);
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		holder.button.performClick();
	}
}
