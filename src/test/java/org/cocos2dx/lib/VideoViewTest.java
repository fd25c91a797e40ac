package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    private final List<String> events = new ArrayList<>();
    private Cocos2dxVideoViewNew view;
    private ShadowMediaPlayer player;
    private SurfaceView surface;

    @Before
    public void start() {
        Cocos2dxActivity activity = Game.start().get();
        for (String video : new String[] {"/sdcard/intro.mp4", "http://cdn.local/intro.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(video)), new MediaInfo(1000, 0));
        }
        view = new Cocos2dxVideoViewNew(activity, 9);
        view.setOnCompletionListener(new Cocos2dxVideoViewNew.OnVideoEventListener() {
            public void onVideoEvent(int tag, int event) {
                events.add(tag + ":" + event);
            }

            public void onVideoEvent(int tag, int event, int extra) {
                events.add(tag + ":" + event + ":" + extra);
            }
        });
        player = shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer"));
        surface = view.findViewById(R.id.video_surfaceview);
    }

    private void surfaceChanged() {
        view.surfaceChanged(surface.getHolder(), 0, 700, 400);
    }

    private String margins(int id) {
        MarginLayoutParams lp = (MarginLayoutParams) view.findViewById(id).getLayoutParams();
        return lp.leftMargin + "," + lp.topMargin + "," + lp.rightMargin + "," + lp.bottomMargin + " " + lp.width;
    }

    @Test
    public void enginePlaysPausesSeeksCompletesMutesAndTouches() {
        view.setVideoFileName("/sdcard/intro.mp4");
        view.start();
        Game.idle();
        surfaceChanged();
        assertEquals(State.STARTED, player.getState());
        view.pause();
        assertEquals(State.PAUSED, player.getState());
        view.resume();
        view.seekTo(300);
        Game.idle();
        assertTrue(player.getCurrentPositionRaw() >= 300);
        view.stop();
        assertEquals(State.STOPPED, player.getState());
        view.restart();
        assertEquals(State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        view.start();
        assertEquals(0, player.getCurrentPositionRaw());
        assertEquals(List.of("9:0", "9:1", "9:0", "9:1", "9:0", "9:3", "9:0"), events);

        ImageView voice = view.findViewById(R.id.voice_ctrl_btn);
        voice.performClick();
        assertEquals(0f, player.getLeftVolume(), 0);
        assertEquals(R.drawable.mute, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(1f, player.getRightVolume(), 0);

        view.onVideoSizeChanged(null, 1920, 1080);
        view.setVideoRect(0, 0, 1000, 1000);
        view.setKeepRatio(true);
        assertEquals("0,219,0,219 -1", margins(R.id.video_surfaceview));
        view.addHotRegion(7, 0.5f, 0f, 0.5f, 0.5f);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 219 + 300, 0));
        assertEquals("9:4:7", events.get(events.size() - 1));
        assertEquals(8, events.size());
    }

    @Test
    public void playsOnlyWhenStartedPreparedAndShown() {
        view.setVideoURL("http://cdn.local/intro.mp4");
        surfaceChanged();
        Game.idle();
        assertEquals(State.PREPARED, player.getState());
        view.start();
        view.surfaceDestroyed(surface.getHolder());
        surfaceChanged();
        assertEquals(List.of("9:0", "9:1", "9:0"), events);

        view.setVideoFileName("assets//sdcard/intro.mp4");
        view.start();
        Game.idle();
        assertEquals(State.STARTED, player.getState());
        view.setVideoFileName("assets/video/missing.mp4");
        view.start();
        Game.idle();
        assertEquals(State.IDLE, player.getState());
        assertEquals(4, events.size());
    }

    @Test
    public void keepRatioLaysTheSurfaceOutWithMargins() {
        surfaceChanged();
        view.setVideoRect(0, 0, 1000, 500);
        view.setKeepRatio(true);
        assertEquals("0,0,0,0 -1", margins(R.id.video_surfaceview));
        view.onVideoSizeChanged(null, 400, 400);
        assertEquals("250,0,250,0 -1", margins(R.id.video_surfaceview));
        assertEquals("250,0,0,0 57", margins(R.id.play_ctrl_btn));
        assertEquals("0,0,250,0 57", margins(R.id.voice_ctrl_btn));
        view.onVideoSizeChanged(null, 800, 400);
        assertEquals("0,0,0,0 -1", margins(R.id.video_surfaceview));
        view.onVideoSizeChanged(null, 400, 400);
        view.setKeepRatio(false);
        assertEquals("0,0,0,0 -1", margins(R.id.video_surfaceview));
    }
}
