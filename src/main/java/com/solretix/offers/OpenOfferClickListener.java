package com.solretix.offers;

/**
 * Closes the offer dialog, then runs the row button's action (download or open).
 */
class OpenOfferClickListener extends InstallOfferClickListener {

	OpenOfferClickListener(OffersActivity activity, OfferViewHolder holder) {
		super(activity, holder);
	}
}
