/*
 * Plays a video full screen from the URL in the launching intent's "URL" extra, using a
 * MediaPlayer that draws into a VideoSurfaceView. onCreate sets up the window, a loading dialog,
 * the surface and the player, registering this activity for all player callbacks. playVideo resets
 * the player, may set JVM-wide proxy system properties, sets the data source and runs
 * playbackRunnable on a new thread. onPrepared dismisses the dialog and starts playback;
 * completion or an error closes the screen, and onDestroy releases the player and removes the
 * proxy properties.
 */
package com.solretix.offers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnTouchListener {
	private VideoSurfaceView surfaceView;

	/**
	 * Created in onCreate; released in onDestroy, or in onError when playback fails.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Set only in onDestroy, and only when the player was still playing.
	 */
	private int savedPosition;
	File videoFile;
	ProgressDialog progressDialog;
	int index;
	Handler handler = new PlaybackHandler(this);
	Runnable playbackRunnable = new PlaybackRunnable(this);

	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.OPAQUE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AdLog.logInfo("VideoPlayerActivity", "onCreate()" + "position = " + this.savedPosition);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Full display size, used below as the surface's fixed buffer size.
		int mVideoHeight = dm.heightPixels;
		int mVideoWidth = dm.widthPixels;

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("正在加载,请稍后...");
		this.progressDialog.setIndeterminate(false);
		// The spinner can be cancelled by the user while the source loads.
		this.progressDialog.setCancelable(true);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();

		this.surfaceView = new VideoSurfaceView(this, this);
		setContentView(this.surfaceView);

		this.surfaceView.setOnTouchListener(this);

		this.surfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);

		// Push buffers let the MediaPlayer post frames to the surface on older Android versions.
		this.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface view is its own holder callback.
		this.surfaceView.getHolder().addCallback(this.surfaceView);

		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnCompletionListener(this);

		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Binds the player's video output to this surface before any source is set.
		this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
	}

	/**
	 * Runs once the source is prepared; the surface disabled in playVideo is enabled again before
	 * playback starts.
	 */
	public void onPrepared(MediaPlayer mp) {
		AdLog.logInfo("VideoPlayerActivity", "onPrepared()");
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.surfaceView.setEnabled(true);
		this.mediaPlayer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdLog.logInfo("VideoPlayerActivity", "onDestroy()");
		// An IllegalStateException from a player in an invalid state is caught, and the proxy
		// properties are removed in every case.
		if (this.mediaPlayer != null) {
			try {
				if (this.mediaPlayer.isPlaying()) {
					AdLog.logInfo("VideoPlayerActivity", "surfaceDestroyed");
					this.savedPosition = this.mediaPlayer.getCurrentPosition();
					AdLog.logInfo("VideoPlayerActivity", "onDestroty----------> position"
							+ this.savedPosition);
					this.mediaPlayer.stop();
				}
				this.mediaPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				disableProxy();
			}
		}
	}

	private void stopPlayback() {
        this.mediaPlayer.stop();
	}

	private void pausePlayback() {
		// Pausing only while playing keeps the call within the states where pause is allowed.
		if (this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
		}
	}

	/**
	 * reset returns the player to the idle state, the only state where setDataSource is accepted.
	 */
	final void playVideo(File videoFile, int position) throws IOException {
		this.surfaceView.setEnabled(false);
		this.mediaPlayer.reset();
		String url = getIntent().getStringExtra("URL");
		AdLog.logInfo("VideoPlayerActivity", "url = " + url);
		String[] wapUrl = ProxyResolver.resolve(this, url);
		AdLog.logDebug("examplenet", "wapUrl is " + wapUrl);
		// A non-null resolver result turns on the proxy properties before the source is set.
		if (wapUrl != null) {
			enableProxy();
		}
		this.mediaPlayer.setDataSource(url);
		// The prepared data source is handed to playbackRunnable on a separate thread.
		new Thread(this.playbackRunnable).start();
	}

	/**
	 * Writes proxy settings into the JVM-wide system properties; if proxySet is already present,
	 * all three existing values are left alone.
	 */
	public void enableProxy() {
		Properties props = System.getProperties();
		if (!props.containsKey("proxySet")) {
			props.put("proxySet", "true");
			String proxyUrl = "10.0.0.172";
			props.put("proxyHost", proxyUrl);
			props.put("proxyPort", Integer.valueOf(80));
		}
	}

	/**
	 * Removes all three keys, including values set by other code in the same process.
	 */
	public void disableProxy() {
		Properties props = System.getProperties();
		props.remove("proxySet");
		props.remove("proxyHost");
		props.remove("proxyPort");
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		AdLog.logInfo("VideoPlayerActivity", "percent = " + percent + "%");
	}

	/**
	 * Closes the screen itself; returning true keeps MediaPlayer from calling onCompletion, which
	 * would stop the released player.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.stop();
		mp.release();
		// An error can come before onPrepared, so the loading dialog may still be showing.
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		finish();
		return true;
	}

	/**
	 * Playback ended: stop and close; the player itself is released in onDestroy.
	 */
	public void onCompletion(MediaPlayer mp) {
		AdLog.logInfo("VideoPlayerActivity", "*********************************");
		stopPlayback();
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AdLog.logInfo("VideoPlayerActivity", "onWindowFocusChanged() = " + hasFocus);
		if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying()) && (!hasFocus)) {
			pausePlayback();
		}
	}
}
