// Stand-in for org.linphone.mediastream.video.AndroidVideoWindowImpl (linphone 3.x, not served):
// holds the remote and preview SurfaceViews and reports their surfaces' life to the listener, so
// the core can be handed the window. A GLSurfaceView rendering view gets a renderer, as the engine gives it its own
// (callers pause and resume it with the screen); no video is rendered (a plain stand-in for the media engine).
package org.linphone.mediastream.video;

import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AndroidVideoWindowImpl {

    /** Told when the rendering (remote) and preview (local) surfaces come and go. */
    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private SurfaceView renderingView;
    private SurfaceView previewView;
    private VideoWindowListener listener;
    private Surface renderingSurface;
    private SurfaceHolder.Callback renderingCallback;
    private SurfaceHolder.Callback previewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener listener) {
        this.renderingView = renderingSurface;
        this.previewView = previewSurface;
        this.listener = listener;
        init();
    }

    private void init() {
        if (renderingView instanceof GLSurfaceView) {
            GLSurfaceView gl = (GLSurfaceView) renderingView;
            try {
                gl.setEGLContextClientVersion(2);
                gl.setRenderer(new GLSurfaceView.Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
                    }

                    @Override
                    public void onSurfaceChanged(GL10 unused, int width, int height) {
                    }

                    // Draws nothing, whereas the library's renderer draws the decoded remote
                    // frames into this view.
                    @Override
                    public void onDrawFrame(GL10 unused) {
                    }
                });
            } catch (IllegalStateException alreadyRendered) {
                // a view handed to a second window keeps the renderer the first one gave it
            }
        }
        if (renderingView != null) {
            renderingCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    synchronized (AndroidVideoWindowImpl.this) {
                        renderingSurface = holder.getSurface();
                    }
                    if (listener != null) {
                        listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingView);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    synchronized (AndroidVideoWindowImpl.this) {
                        renderingSurface = null;
                    }
                    if (listener != null) {
                        listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                    }
                }
            };
            renderingView.getHolder().addCallback(renderingCallback);
        }
        if (previewView != null) {
            previewCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    if (listener != null) {
                        listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewView);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (listener != null) {
                        listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                    }
                }
            };
            previewView.getHolder().addCallback(previewCallback);
        }
    }

    public synchronized Surface getSurface() {
        return renderingSurface;
    }

    /** Stops watching the surfaces. */
    public void release() {
        if (renderingView != null && renderingCallback != null) {
            renderingView.getHolder().removeCallback(renderingCallback);
        }
        if (previewView != null && previewCallback != null) {
            previewView.getHolder().removeCallback(previewCallback);
        }
        renderingCallback = null;
        previewCallback = null;
        listener = null;
        synchronized (this) {
            renderingSurface = null;
        }
    }
}
