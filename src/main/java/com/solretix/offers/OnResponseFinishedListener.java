/*
 * Receives an offer page result with its save flag and remarks.
 */
package com.solretix.offers;

interface OnResponseFinishedListener {
	void onResponseFinished(Object result, boolean isInsertDb, int remarks);
}
