/*
 * Plays one video through a MediaPlayer drawn on a SurfaceView, with a play/pause button and a
 * mute button overlaid, and sends playing, paused, completed and hot-region-click events to a
 * listener together with the view's tag. Playback starts only when three flags are all true: a
 * start was requested, asynchronous preparation finished, and the surface reported its size.
 * judgeNeedPlay is called from start, onPrepared and surfaceChanged, so whichever of these arrives
 * last begins playback. reLayoutSurfaceView turns the view area and the video size into margins,
 * and onTouchEvent uses those margins and the surface size to map touches into hot-region
 * coordinates.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cocos2dxVideoViewNew extends FrameLayout implements
View.OnClickListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnVideoSizeChangedListener, 
SurfaceHolder.Callback {
    //Event id
    private static final int EVENT_PLAYING = 0;
    private static final int EVENT_PAUSED = 1;
    private static final int EVENT_STOPPED = 2;
    private static final int EVENT_COMPLETED = 3;
    private static final int EVENT_HOT_REGION_CLICKED = 4;

    /**
     * Prefix removed from names passed to setVideoFileName before they are looked up in the
     * assets.
     */
    private static final String AssetResourceRoot = "assets/";
    
    /**
     * index is the view tag given at construction; the three-argument form carries the hot region
     * ID for EVENT_HOT_REGION_CLICKED.
     */
    public interface OnVideoEventListener{
        public void onVideoEvent(int index, int event);
        public void onVideoEvent(int index, int event, int extra);
    }
    
    /**
     * STOP is entered through stopPlayback, restart and onCompletion. onPrepared moves to PREPARED
     * unless the state is STOP.
     */
    private enum PLAYER_STATE {
        NOT_PREPARED,
        PREPARED,
        PLAYING,
        PAUSE,
        STOP
    }

    /**
     * Receives every event sent by this view and is assigned through setOnCompletionListener.
     */
    private OnVideoEventListener     listener;
    
    private static final String      TAG = "Cocos2dxVideoViewNew";
    
    private SurfaceView              surfaceView;
    private SurfaceHolder            surfaceHolder;
    private MediaPlayer              mediaPlayer;
    /**
     * The play button shows the play drawable whenever the state leaves PLAYING and the pause
     * drawable while playing.
     */
    private ImageView                playCtrlBtn,  voiceCtrlBtn;
    private PLAYER_STATE             playerState;

    private Cocos2dxActivity         mCocos2dxActivity;
        
    /**
     * Taken from the right and bottom arguments of setVideoRect and treated as the width and
     * height of the area.
     */
    private int                      screenWidth, screenHeight;
    /**
     * Reported by surfaceChanged; used to size the buttons and to normalize touch coordinates.
     */
    private int                      surfaceWidth, surfaceHeight;
    /**
     * Reported by onVideoSizeChanged; zero until the player knows the video size.
     */
    private int                      videoWidth,   videoHeight;
    
    /**
     * These four flags decide in judgeNeedPlay whether playback may begin, and whether it begins
     * by rewinding to 0.
     */
    private boolean                  surfaceViewInited = false;
    private boolean                  userStartPlay = false;
    private boolean                  mediaPlayerPrepared = false;
    private boolean                  playCompleted = false;
    private boolean                  muted = false;
    /**
     * Stays 0 when the view is built with the Context-only constructor.
     */
    private int                      mViewTag = 0;

    // For video
    private int                      horizonMargin = 0;
    private int                      verticalMargin = 0;
    private boolean                  keepAspectRatio = false;
    private boolean                  touchCtrlEnabled = false;
    
    /**
     * Rectangles in normalized 0..1 view coordinates with a top-left origin. Adding an existing ID
     * replaces its rectangle.
     */
    private Map<Integer, RectF>      hotRegions = new HashMap<Integer, RectF>();
    
    /**
     * Leaves mViewTag at 0 and mCocos2dxActivity null.
     */
    public Cocos2dxVideoViewNew(final Context context) {
        super(context);
        initView();
    }

    public void setOnCompletionListener(OnVideoEventListener l) {
        listener = l;
    }
    
    public Cocos2dxVideoViewNew(Cocos2dxActivity cocos2dxActivity, int viewTag) {
        super(cocos2dxActivity);
        // initView runs before the tag and activity are stored, so nothing in it may read them.
        initView();
        mViewTag = viewTag;
        mCocos2dxActivity = cocos2dxActivity;
    }

    /**
     * Inflates the video layout into this view and registers this object for button clicks,
     * surface callbacks and player callbacks. The layout must contain the three ids looked up
     * here.
     */
    private void initView() {
        playerState = PLAYER_STATE.NOT_PREPARED;
        inflate(getContext(), R.layout.video_view, this);
        playCtrlBtn  = (ImageView)findViewById(R.id.play_ctrl_btn);
        voiceCtrlBtn = (ImageView)findViewById(R.id.voice_ctrl_btn);

        playCtrlBtn.setOnClickListener(this);
        voiceCtrlBtn.setOnClickListener(this);
        
        surfaceView = (SurfaceView)this.findViewById(R.id.video_surfaceview);
        // Display the surfaceview on top of the window
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Created once per view. Each new source resets it, and only release() discards it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * left and top are ignored. For (0, 0, 800, 480) the area is 800x480.
     */
    public void setVideoRect(final int left, final int top, final int right, final int bottom) {
        screenWidth = right;
        screenHeight = bottom;
        
        reLayoutSurfaceView();
    }
    
    /**
     * Example: area 800x480 and video 640x480 give videoRatio 1.333, which is below screenRatio
     * 1.667, so realHeight = 480, realWidth = 640, horizonMargin = 80 and verticalMargin = 0. If
     * any size is still 0 while keepAspectRatio is set, the margin fields become 0 but the layout
     * params keep their previous margins.
     */
    private void reLayoutSurfaceView() {
        horizonMargin = 0;
        verticalMargin = 0;
        final RelativeLayout.LayoutParams currentLp = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        
        if (keepAspectRatio) {
            if (screenWidth > 0 && screenHeight > 0 && videoWidth > 0 && videoHeight > 0) {
                float videoRatio = (float) videoWidth / videoHeight;
                float screenRatio = (float) screenWidth / screenHeight;
                int realWidth, realHeight;
            
                if(videoRatio > screenRatio){
                    realWidth = screenWidth;
                    // Example: a 1920x1080 video (ratio 1.778) in an 800x600 area gives realHeight
                    // 450 and a verticalMargin of 75.
                    realHeight = (int)(screenWidth / videoRatio);
                }else if (videoRatio < screenRatio){
                    realHeight = screenHeight;    
                    realWidth = (int)(screenHeight * videoRatio);
                }else {
                    realWidth = screenWidth;
                    realHeight = screenHeight;
                }
                
                horizonMargin = (screenWidth - realWidth) / 2;
                verticalMargin = (screenHeight- realHeight) / 2;
                
                currentLp.leftMargin   = horizonMargin;
                currentLp.rightMargin  = horizonMargin;
                currentLp.topMargin    = verticalMargin;
                currentLp.bottomMargin = verticalMargin;
            }
        }else {
            currentLp.leftMargin   = 0;
            currentLp.rightMargin  = 0;
            currentLp.topMargin    = 0;
            currentLp.bottomMargin = 0;
        }
        
        surfaceView.setLayoutParams(currentLp);
        
        //Update the play and voice control button location and size.
        if (surfaceWidth != 0 && surfaceHeight != 0) {
            // Buttons are sized only once the surface size is known. A 640x480 surface gives 480 /
            // 7 = 68 pixels. The play button sits at the video's left edge and the mute button at
            // its right edge.
            int ctrlBtnSize = Math.min(surfaceWidth, surfaceHeight) / 7;
            
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)playCtrlBtn.getLayoutParams();
            lp.width  = ctrlBtnSize;
            lp.height = ctrlBtnSize;
            lp.leftMargin = horizonMargin;
            lp.bottomMargin = 0;
            playCtrlBtn.setLayoutParams(lp);
            
            lp = (RelativeLayout.LayoutParams)voiceCtrlBtn.getLayoutParams();
            lp.width  = ctrlBtnSize;
            lp.height = ctrlBtnSize;
            lp.rightMargin = horizonMargin;
            lp.bottomMargin = 0;
            voiceCtrlBtn.setLayoutParams(lp);
        }
    }
    
    /**
     * @brief setVideoFileName: a leading 'assets/' prefix is stripped from the name.
     * 
     * @param videoFileName:
     *          Names starting with "/" are loaded as a file path,
     *          all others are opened from the assets, e.g. "video/abc.mp4".
     */
    public void setVideoFileName(final String videoFileName) {
        // The player must be reset to its idle state before a new data source can be set.
        // prepareAsync later triggers onPrepared, which may start playback if a start was already
        // requested.
        playerState = PLAYER_STATE.NOT_PREPARED;
        mediaPlayerPrepared = false;
        mediaPlayer.reset();
        
        // Reset to paused icon
        playCtrlBtn.setImageResource(R.drawable.play);

        String fileName = videoFileName;
        // Example: "assets/video/a.mp4" becomes "video/a.mp4" and is opened with openFd.
        if (fileName.startsWith(AssetResourceRoot)) {
            fileName = fileName.substring(AssetResourceRoot.length());
        }

        try {
            if (fileName.startsWith("/")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(fileName));
            }else {
                AssetFileDescriptor assetFileDescritor = getContext().getAssets().openFd(fileName);
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());    
                // The descriptor is closed once setDataSource has been handed its file descriptor,
                // offset and length.
                assetFileDescritor.close();
            }
            
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void setVideoURL(final String url) {
        // Same reset sequence as setVideoFileName, but the string is always parsed as a Uri.
        playerState = PLAYER_STATE.NOT_PREPARED;
        mediaPlayerPrepared = false;
        mediaPlayer.reset();

        // Reset to paused icon
        playCtrlBtn.setImageResource(R.drawable.play);
        
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        // Only acts while playing; in any other state nothing happens. A stopped player must be
        // prepared again before it can start, and it waits for the next start() to play.
        if (playerState == PLAYER_STATE.PLAYING) {
            mediaPlayer.stop();
            playerState = PLAYER_STATE.STOP;
            userStartPlay = false;
            mediaPlayerPrepared = false;
            mediaPlayer.prepareAsync();
            
            // Reset to paused icon
            playCtrlBtn.setImageResource(R.drawable.play);
        }
    }
    
    /**
     * After this call the player reference is null, and no method here creates a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * @brief setKeepRatio : Keep the video aspect ratio or scale to full view
     * @param enabled:
     *           true:  keep the video's aspect ratio, the surface is centered with margins around it.
     *           false: simply scale video to the size of view, the video's aspect ratio may be changed.
     */
    public void setKeepRatio(final boolean enabled) {
        keepAspectRatio = enabled;
        
        reLayoutSurfaceView();
    }

    public void setFullScreenEnabled(final boolean enabled, final int ac_w, final int ac_h) {
    }
    
    public void setTouchCtrlEnabled(final boolean enabled) {
        touchCtrlEnabled = enabled;
    }
    
    public void setCtrlPanelEnabled(boolean visible) {
        if (visible) {
            playCtrlBtn.setVisibility(View.VISIBLE);
            voiceCtrlBtn.setVisibility(View.VISIBLE);
        }else {
            playCtrlBtn.setVisibility(View.GONE);
            voiceCtrlBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Example: x 0.1, y 0.2, width 0.3, height 0.4 become y = 1 - 0.6 = 0.4 and the rectangle
     * (0.1, 0.4, 0.4, 0.8).
     */
    public void addHotRegion(int ID, float x, float y, float width, float height) {
        // Convert (x, y) from a bottom-left origin to the up-left point
        y = 1 - (height + y);
        
        RectF rect = new RectF(x, y, x + width, y + height);
        hotRegions.put(ID, rect);
    }

    /**
     * Removing an ID that is not present changes nothing.
     */
    public void removeHotRegion(int ID) {
        if (hotRegions.containsKey(ID)) {
            hotRegions.remove(ID);
        }
    }

    /**
     * The request is stored in userStartPlay even when the player or surface is not ready.
     * onPrepared or surfaceChanged fulfils it later through judgeNeedPlay.
     */
    public void start() {
        if (playerState == PLAYER_STATE.PLAYING) {
            return;
        }
        
        userStartPlay = true;
        judgeNeedPlay();
    }
    
    /**
     * Ignored in every state except PLAYING.
     */
    public void seekTo(int msec) {
        if (playerState == PLAYER_STATE.PLAYING) {
        	mediaPlayer.seekTo(msec);
        }
    }
    
    /**
     * Sends EVENT_PLAYING each time playback actually starts. When any of the three flags is
     * false, nothing happens.
     */
    void judgeNeedPlay() {
        if (userStartPlay && mediaPlayerPrepared && surfaceViewInited) {
            // After a completion the player sits at the end, and restart() asks for the beginning,
            // so the next start rewinds to 0 and plays from the beginning.
            if(playCompleted) {
                mediaPlayer.seekTo(0);
                playCompleted = false;
            }
                
            playerState = PLAYER_STATE.PLAYING;
            mediaPlayer.start();
            
            // Set to played icon
            playCtrlBtn.setImageResource(R.drawable.pause);

            listener.onVideoEvent(mViewTag, EVENT_PLAYING);
        }
    }
    
    /**
     * Only a PLAYING player is paused and reported. In the other states no event is sent.
     */
    public void pause() {
        if (playerState == PLAYER_STATE.PAUSE) {
            return;
        }
        
        if (playerState == PLAYER_STATE.PLAYING) {
            playerState = PLAYER_STATE.PAUSE;
            mediaPlayer.pause();
            
            // Set to pause icon
            playCtrlBtn.setImageResource(R.drawable.play);

            listener.onVideoEvent(mViewTag, EVENT_PAUSED);
        }
    }
    
    /**
     * Continues from the paused position, because playCompleted is not set on this path.
     */
    public void resume() {
        if (playerState == PLAYER_STATE.PAUSE) {
            start();
        }
    }
    
    public void stop() {
        stopPlayback();
    }
    
    /**
     * Trace from PLAYING: pause() moves to PAUSE and sends the paused event, then the state is
     * forced to STOP with playCompleted true. start() then rewinds to 0 and plays. After
     * stopPlayback the player is unprepared, so playback waits until onPrepared calls
     * judgeNeedPlay.
     */
    public void restart() {
        if (playerState == PLAYER_STATE.PLAYING
         || playerState == PLAYER_STATE.PAUSE
         || playerState == PLAYER_STATE.STOP) {
            // Going through pause() first sends the paused event and resets the icon before
            // playback starts again from the beginning.
            pause();
            playerState = PLAYER_STATE.STOP;
            playCompleted = true;
            start();
        }
    }
    
    @Override
    public void onClick(final View view) {
        // The play button toggles between pause() and start() based on the current state.
        if (view == playCtrlBtn) {
            if (playerState == PLAYER_STATE.PLAYING) {
                pause();
            }else {
                start();
            }
        }else if (view == voiceCtrlBtn) {
            // Volume 0 on both channels mutes and 1 restores full volume. The icon follows the
            // muted flag.
            muted = !muted;
            
            if (muted) {
                voiceCtrlBtn.setImageResource(R.drawable.mute);
                mediaPlayer.setVolume(0.0f, 0.0f);
            }else {
                voiceCtrlBtn.setImageResource(R.drawable.not_mute);
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Every visibility change, including to VISIBLE, pauses a playing video first.
     */
    @Override
    public void setVisibility(int visibility) {
        pause();
        super.setVisibility(visibility);
    }
    
    /**
     * Example: with an 80-pixel horizontal margin and a 640x480 surface, a touch at (400, 240)
     * maps to (0.5, 0.5). Before surfaceChanged the sizes are 0, so float division yields infinity
     * or NaN, and no rectangle contains those values. Only the first matching region in HashMap
     * iteration order fires, and the method consumes every touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            x -= horizonMargin;
            y -= verticalMargin;
            
            x /= surfaceWidth;
            y /= surfaceHeight;
            
            Log.e(TAG, "x = " + x + ", y = " + y);
            
            Iterator<Map.Entry<Integer, RectF>> iter = hotRegions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, RectF> entry = iter.next();
                RectF rect = entry.getValue();
                
                if (rect.contains(x, y)) {
                    Log.e(TAG, "region " + entry.getKey() + " triggered.");
                    
                    listener.onVideoEvent(mViewTag, EVENT_HOT_REGION_CLICKED, entry.getKey());
                    break;
                }
            }
        }
        
        return true;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing userStartPlay keeps later onPrepared or surfaceChanged calls from replaying the
        // finished video. playCompleted makes the next start rewind to 0.
        userStartPlay = false;
        playCompleted = true;
        playerState = PLAYER_STATE.STOP;
        
        // Reset to paused icon
        playCtrlBtn.setImageResource(R.drawable.play);
        
        listener.onVideoEvent(mViewTag, EVENT_COMPLETED);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surface changed");
        // setDisplay comes before judgeNeedPlay so a deferred start has a surface to draw on. The
        // relayout follows so the buttons use the new surface size.
        surfaceViewInited = true;
        
        surfaceWidth = width;
        surfaceHeight = height;
        
        mediaPlayer.setDisplay(holder);
        
        judgeNeedPlay();
        
        reLayoutSurfaceView();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surface destroyed");
        // Without a surface no start can happen until surfaceChanged sets the flag again. pause()
        // keeps the playback position.
        surfaceViewInited = false;
        pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached after each prepareAsync, whether from a new source or from stopPlayback.
        mediaPlayerPrepared = true;
        // A video prepared again after stop() stays stopped, so restart() still plays it.
        if (playerState != PLAYER_STATE.STOP) {
            playerState = PLAYER_STATE.PREPARED; 
        }
        judgeNeedPlay();
    }
    
    // If video size changed, need to reset surface view size
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Each new video size reruns the layout so the aspect-ratio margins match the video.
        videoWidth = width;
        videoHeight = height;
        reLayoutSurfaceView();
    }
}
