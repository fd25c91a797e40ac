// Stand-in for the cocos2d-x engine's Cocos2dxActivity (no native engine or GL here): hands itself to
// Cocos2dxHelper, shows a plain view where the GL view would be, and declares the hooks AppActivity implements.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
        // The flag is set as soon as the view is built, because this stub has no native renderer
        // whose startup it could wait for.
        mGLSurfaceView.mRenderNativeInitCompleted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        Cocos2dxHelper.setActivityVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        Cocos2dxHelper.setActivityVisible(false);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public abstract void startDetectCPUThread();

    public abstract void stopANRMonitor();

    public abstract void printRasterMessage();

    public abstract String getANRCurString();

    public abstract ArrayList<String> getANRPastString();

    public abstract ArrayList<String> getANRPendString();

    public abstract int getLaunchPath();

    public abstract void googleCMPStart();

    public abstract void googleCMPOptions();

    public abstract boolean isGoogleCMPPrivacyOptionsRequired();

    public abstract boolean googleCMPCanRequestAds();
}
