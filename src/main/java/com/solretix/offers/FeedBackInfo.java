package com.solretix.offers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the server's explanation of how points are given.
 */
public class FeedBackInfo extends Activity {

	TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoView = new TextView(this);
		infoView.setText("正在加载...");
		setContentView(infoView);
		new Thread() {
			@Override
			public void run() {
				final String info = AdRequest.fetchHtml(FeedBackInfo.this, "http://www.adnet.example/adreq/"
						+ OffersActivity.funcInfoAction, "");
				runOnUiThread(new Runnable() {
					public void run() {
						infoView.setText(info != null ? info : "获取数据失败");
					}
				});
			}
		}.start();
	}
}
