package com.solretix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Header and footer controls, FeedBack, FeedBackInfo and the video player. */
public class ControlsTest extends ServerTestCase {

    @Test
    public void headerAndFooterControls() throws Exception {
        OffersActivity activity = OffersActivityTest.openWall();
        view(activity, "feedbackbtn").performClick();
        assertEquals(FeedBack.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(activity, "solretix_introduce_btn").performClick();
        assertEquals(FeedBackInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(activity, "webwinad").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://examplenet.example", browser.getDataString());
        view(activity, "offer_back_btn").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackSendsSuggestionAndRefusesEmptyText() throws Exception {
        FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
        ViewGroup layout = (ViewGroup) feedBack.suggestView.getParent();
        layout.getChildAt(1).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        feedBack.suggestView.setText("积分到账太慢 & 希望改进");
        layout.getChildAt(1).performClick();
        String query = await("sug.action", 1).get(0);
        assertTrue(URLDecoder.decode(query, "UTF-8").contains("content=积分到账太慢 & 希望改进"));
        waitFor(() -> "提交成功，谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("sug.action").size());
    }

    @Test
    public void feedbackInfoShowsServerTextOrFailure() throws Exception {
        String info = new String(Files.readAllBytes(Paths.get("stubs/funcinfo.txt")), "UTF-8").trim();
        TextView infoView = Robolectric.buildActivity(FeedBackInfo.class).setup().get().infoView;
        waitFor(() -> info.equals(infoView.getText().toString()));
        server.stop();
        TextView failedView = Robolectric.buildActivity(FeedBackInfo.class).setup().get().infoView;
        waitFor(() -> "获取数据失败".equals(failedView.getText().toString()));
        server = com.solretix.adserver.StubAdServer.start();
    }

    VideoPlayerActivity startVideo(String url) {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("URL", url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void videoPlaysUrlAndFinishesOnCompletion() throws Exception {
        String url = "http://www.adnet.example/files/ad.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerActivity activity = startVideo(url);
        assertTrue(activity.progressDialog.isShowing());
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((VideoSurfaceView) surface).surfaceChanged(surface.getHolder(), 0, 480, 320);
        assertEquals(DataSource.toDataSource(url), shadowOf(activity.mediaPlayer).getDataSource());
        waitFor(() -> activity.mediaPlayer.isPlaying());
        assertFalse(activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoThatFailsToPrepareClosesThePlayer() throws Exception {
        VideoPlayerActivity activity = startVideo("http://www.adnet.example/files/none.mp4");
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        new Thread(activity.playbackRunnable).start();
        waitFor(() -> activity.isFinishing());
        assertFalse(activity.progressDialog.isShowing());
        VideoPlayerActivity failed = startVideo("http://www.adnet.example/files/broken.mp4");
        shadowOf(failed.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(failed.isFinishing());
        assertFalse(failed.progressDialog.isShowing());
    }
}
