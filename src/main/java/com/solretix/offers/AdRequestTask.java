package com.solretix.offers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fetches one page of the offer wall off the UI thread and hands it to the listener with its
 * remarks, or null with -2 when the request or the page fails.
 */
class AdRequestTask extends AsyncTask<String, Void, ArrayList> {

	final Context context;
	final TextView titleView;
	final String url;
	final String params;
	private OnResponseFinishedListener listener;
	private int remarks = -2;

	AdRequestTask(Context context, TextView titleView, String url, String params) {
		this.context = context;
		this.titleView = titleView;
		this.url = url;
		this.params = params;
	}

	void setListener(OnResponseFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (titleView != null)
			titleView.setText("正在加载...");
	}

	@Override
	protected ArrayList doInBackground(String... args) {
		String html = AdRequest.fetchHtml(context, url, params);
		ArrayList adInfos = AdParser.parseAdList(html);
		if (adInfos != null)
			remarks = AdParser.parseRemarks(html);
		return adInfos;
	}

	@Override
	protected void onPostExecute(ArrayList adInfos) {
		if (listener != null)
			listener.onResponseFinished(adInfos, true, remarks);
	}
}
