package com.solretix.offers;

/**
 * Prepares the player off the UI thread; a failure goes to the activity's PlaybackHandler.
 */
class PlaybackRunnable implements Runnable {

	final VideoPlayerActivity activity;

	PlaybackRunnable(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			activity.mediaPlayer.prepare();
		} catch (Exception e) {
			AdLog.logError("VideoPlayerActivity", "prepare failure: " + e);
			activity.handler.sendEmptyMessage(0);
		}
	}
}
