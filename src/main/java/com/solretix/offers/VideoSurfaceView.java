/*
 * Surface view that starts playback of its activity's video file once the surface reports a size.
 */
package com.solretix.offers;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    final VideoPlayerActivity activity;

    public VideoSurfaceView(VideoPlayerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Each size or format change calls playVideo with start position 0; failures are logged and
     * not rethrown, while create and destroy do nothing.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        AdLog.logInfo("VideoPlayerActivity", "surfaceCreated");
        try {
            activity.playVideo(activity.videoFile, 0);
        }
        catch (Exception e) {
            Log.e("VideoPlayerActivity", e.toString());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
