/*
 * Robolectric tests that drive Cocos2dxVideoViewNew against a shadow MediaPlayer. Each test starts
 * the app, registers two 1000 ms sources, builds a view tagged 9 and collects the events its
 * listener hears. It also reads the view's private player and the holder of its surface. The tests
 * check the player's state and position, the event list, volume, touches and the margins the view
 * lays out.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /**
     * Filled by the listener in arrival order, as "tag:event" or "tag:event:extra", so a test can
     * compare the whole sequence at once.
     */
    private final List<String> events = new ArrayList<>();
    private Cocos2dxVideoViewNew view;
    private ShadowMediaPlayer player;
    private SurfaceHolder holder;

    @Before
    public void start() {
        Cocos2dxActivity activity = Game.start().get();
        // Both sources get a 1000 ms duration and a preparation delay of 0, so playback can only
        // complete once the looper is idled past one second.
        for (String video : new String[] {"/sdcard/intro.mp4", "http://cdn.local/intro.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(video)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The tag 9 given here is the prefix of every recorded event.
        view = new Cocos2dxVideoViewNew(activity, 9);
        view.setOnCompletionListener(new Cocos2dxVideoViewNew.OnVideoEventListener() {
            public void onVideoEvent(int tag, int event) {
                events.add(tag + ":" + event);
            }

            public void onVideoEvent(int tag, int event, int extra) {
                events.add(tag + ":" + event + ":" + extra);
            }
        });
        // The player is a private field, so it is read by reflection; its shadow exposes state,
        // raw position and volumes directly.
        player = shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer"));
        holder = view.<SurfaceView>findViewById(R.id.video_surfaceview).getHolder();
    }

    /**
     * Gives "left,top,right,bottom width" for the child with that id; a width of -1 is
     * MATCH_PARENT.
     */
    private String margins(int id) {
        MarginLayoutParams lp = (MarginLayoutParams) view.findViewById(id).getLayoutParams();
        return lp.leftMargin + "," + lp.topMargin + "," + lp.rightMargin + "," + lp.bottomMargin + " " + lp.width;
    }

    @Test
    public void enginePlaysPausesCompletesMutesTouchesAndLaysOut() {
        view.setVideoFileName("/sdcard/intro.mp4");
        view.start();
        Game.idle();
        // Starting alone is not enough: the surface must be given a size before the player is
        // expected to be STARTED.
        view.surfaceChanged(holder, 0, 700, 400);
        assertEquals(STARTED, player.getState());
        view.pause();
        assertEquals(PAUSED, player.getState());
        view.resume();
        view.seekTo(300);
        Game.idle();
        assertTrue(player.getCurrentPositionRaw() >= 300);
        view.restart();
        Game.idle();
        // Restart rewinds, so the position falls back below the 300 ms that was sought.
        assertTrue(player.getCurrentPositionRaw() < 300);
        view.stop();
        view.pause();
        Game.idle();
        view.restart();
        Game.idle();
        // Restarting still reaches STARTED after a stop, even with a pause called in between.
        assertEquals(STARTED, player.getState());
        // Two seconds of looper time pass the 1000 ms duration, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PLAYBACK_COMPLETED, player.getState());
        view.start();
        // Starting again after completion begins from position 0.
        assertEquals(0, player.getCurrentPositionRaw());
        // Eight events so far; 3 is heard on completion and the last 0 comes from the start after
        // it. Later checks skip these eight by index.
        assertEquals(List.of("9:0", "9:1", "9:0", "9:1", "9:0", "9:0", "9:3", "9:0"), events);

        ImageView voice = view.findViewById(R.id.voice_ctrl_btn);
        voice.performClick();
        // The first click mutes both channels to 0 and the second sets them back to 1.
        assertEquals(0f, player.getLeftVolume(), 0);
        voice.performClick();
        assertEquals(1f, player.getRightVolume(), 0);

        view.addHotRegion(7, 0.5f, 0f, 0.5f, 0.5f);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
        // Of the two touches only the one at (600, 300) lands in hot region 7, reported as event 4
        // with the region id as extra.
        assertEquals(List.of("9:4:7"), events.subList(8, events.size()));

        view.setVideoRect(0, 0, 1000, 500);
        view.onVideoSizeChanged(null, 400, 400);
        view.setKeepRatio(true);
        // The 400x400 video is kept square in the 1000x500 rect, so it is 500 wide and (1000 -
        // 500) / 2 = 250 is left on each side.
        assertEquals("250,0,250,0 -1", margins(R.id.video_surfaceview));
        // The play button moves to the video's left edge of 250.
        assertEquals("250,0,0,0 57", margins(R.id.play_ctrl_btn));
        view.setKeepRatio(false);
        // Without keeping the ratio the surface fills the rect and every margin is 0.
        assertEquals("0,0,0,0 -1", margins(R.id.video_surfaceview));
    }

    @Test
    public void playsOnlyWhenStartedPreparedAndShown() {
        view.setVideoURL("http://cdn.local/intro.mp4");
        view.surfaceChanged(holder, 0, 700, 400);
        Game.idle();
        // With a source and a shown surface but no start, the player only gets as far as PREPARED.
        assertEquals(PREPARED, player.getState());
        view.start();
        view.surfaceDestroyed(holder);
        view.surfaceChanged(holder, 0, 700, 400);
        // Losing the surface pauses (1) and getting one back resumes (0), so start, destroy and
        // change yield 0, 1, 0.
        assertEquals(List.of("9:0", "9:1", "9:0"), events);

        view.setVideoFileName("assets//sdcard/intro.mp4");
        view.start();
        Game.idle();
        assertEquals(STARTED, player.getState());
        // The new file's start adds exactly one event to the three before it.
        assertEquals(4, events.size());
    }
}
