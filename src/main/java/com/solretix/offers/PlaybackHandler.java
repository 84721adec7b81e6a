package com.solretix.offers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Closes the progress dialog and the player when the video can't be prepared.
 */
class PlaybackHandler extends Handler {

	final VideoPlayerActivity activity;

	PlaybackHandler(VideoPlayerActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		activity.finish();
	}
}
