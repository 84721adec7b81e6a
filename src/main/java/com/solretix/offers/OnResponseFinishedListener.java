package com.solretix.offers;

/**
 * OffersActivity reads remarks -2 as keeping the offset, -1 as the last page.
 */
interface OnResponseFinishedListener {
	void onResponseFinished(Object result, boolean isInsertDb, int remarks);
}
