// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: holds the renderer and edit box but
// never starts a GL thread, so the lifecycle and surface callbacks do nothing GL-related and
// queued events run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    Cocos2dxRenderer mCocos2dxRenderer;
    private Cocos2dxEditBox mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // GLSurfaceView.setRenderer is not called: it would start the GL thread.
        mCocos2dxRenderer = renderer;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        mCocos2dxEditText = editText;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    // GLSurfaceView forwards these surface callbacks to its GL thread, which does not exist here.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        // Runs at once; GLSurfaceView calls this only after its GL thread draws.
        finishDrawing.run();
    }
}
