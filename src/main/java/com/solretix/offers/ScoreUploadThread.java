/*
 * Sends score data on a background thread: type 1 uses the first endpoint with score-type params,
 * type 2 uses the second with the score, and any other type leaves url and params null.
 */
package com.solretix.offers;

import android.content.Context;

final class ScoreUploadThread extends Thread {

	final Context context;
	final int type;
	final int score;

	ScoreUploadThread(int type, Context context, int score) {
		this.type = type;
		this.context = context;
		this.score = score;
	}

	@Override
	public void run() {
		String urlParams = null;
		String url = null;
		String result = null;
		if (type == 1) {
			url = "http://www.adserver.example/adreq/cs.action";
			urlParams = AdRequest.buildScoreTypeParams(context, "0");
		} else if (type == 2) {
			url = "http://www.adserver.example/adreq/ops.action";
			urlParams = AdRequest.buildScoreParams(context, score);
		}
		AdLog.logError("wwr", "url = " + url + ", urlParams = " + urlParams);
		// Makes up to five attempts and stops at the first non-null reply; if every attempt fails,
		// nothing is saved.
		for (int i = 0; i < 5; i++) {
			result = AdRequest.fetchHtml(context, url, urlParams);
			if (result != null)
				break;
		}
		AdLog.logDebug("wwr", "in setUserAdScore and services response result = " + result);
		if (result != null) {
			int value = AdManager.parseUserScore(result, type);
			// Only a non-negative parsed score is stored, as a string under AdScore/score, so 120
			// becomes "120".
			if (value >= 0) {
				AdUtils.savePrefString(context, "AdScore", "score", value + "");
			}
		}
	}

}
