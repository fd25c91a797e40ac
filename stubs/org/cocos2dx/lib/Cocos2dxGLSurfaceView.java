// Stand-in for the cocos2d-x engine's GL surface view (no GL renderer here): a plain View whose render init
// counts as completed once the activity is created; there is no renderer thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    boolean mRenderNativeInitCompleted;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public boolean getCocos2dxRenderNativeInitCompleted() {
        return mRenderNativeInitCompleted;
    }

    public Thread getCocos2dxRendererThread() {
        return null;
    }
}
