package com.solretix.offers;

/**
 * OffersActivity reads the int as remarks: -2 keeps the offset, -1 marks the last page.
 */
abstract interface OnResponseFinishedListener {
	public abstract void onResponseFinished(Object paramObject, boolean paramBoolean, int paramInt);
}
