package com.solretix.offers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * Sends the user's suggestion to the ad server.
 */
public class FeedBack extends Activity implements View.OnClickListener {

	EditText suggestView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		suggestView = new EditText(this);
		suggestView.setHint("请输入您的意见或建议");
		layout.addView(suggestView);
		Button sendButton = new Button(this);
		sendButton.setText("提交");
		sendButton.setOnClickListener(this);
		layout.addView(sendButton);
		setContentView(layout);
	}

	public void onClick(View v) {
		final String suggestion = suggestView.getText().toString().trim();
		if (suggestion.length() == 0) {
			Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					result = AdRequest.fetchHtml(FeedBack.this, "http://www.adnet.example/adreq/"
							+ OffersActivity.suggestAction, "?appId=" + AdManager.getPublisherId(FeedBack.this)
							+ "&content=" + URLEncoder.encode(suggestion, "UTF-8"));
				} catch (Exception e) {
					AdLog.logError("solreTix", "suggestion failure: " + e);
				}
				final boolean sent = result != null;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(FeedBack.this, sent ? "提交成功，谢谢您的反馈" : "提交失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
						if (sent)
							finish();
					}
				});
			}
		}.start();
	}
}
