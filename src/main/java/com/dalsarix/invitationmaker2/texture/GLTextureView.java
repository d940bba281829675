/*
 * Drives a template animation on a TextureView from a background GL thread. render creates a fresh
 * GLThread and TemplateRenderer and starts the thread at once if the surface exists, otherwise
 * onSurfaceTextureAvailable starts it. The main thread talks to the running thread only through
 * volatile fields and queued Runnables, which the thread runs between frames; stopThread flags it
 * and waits for it to end. onLoaded is called on the GL thread, while onError and onPaused are
 * posted to the main thread.
 */
package com.dalsarix.invitationmaker2.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import app.template.TemplateListener;
import app.template.TemplateRenderer;

/**
 * Plays a template's animation: render() hands a TemplateRenderer to a GL thread, which builds the
 * scene once this view's surface exists and then draws frames at the set rate until the
 * animation's length (TemplateRenderer.getDuration, in seconds) has played.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GLTextureView";

    public interface TextureAnimListener {
        void onLoaded();

        void onPaused();

        void onError();

        void onProgress(int percentage);

        void onRestart();
    }

    public interface TextureListener {
        void onReportRequested(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureAnimListener animListener;
    private TextureListener textureListener;
    private SurfaceTexture surface;
    private int surfaceWidth, surfaceHeight;
    /**
     * fps, animationType, paused and finished are written on the main thread and read by the GL
     * thread, hence volatile.
     */
    private volatile int fps = 30;
    private volatile int animationType = 2;
    private volatile boolean paused = false;
    private volatile boolean finished = false;
    private TemplateRenderer renderer;
    private GLThread thread;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setTextureAnimListener(TextureAnimListener listener) {
        animListener = listener;
    }

    public void setListener(TextureListener listener) {
        textureListener = listener;
    }

    /**
     * Builds and plays the template; flag is the renderer's preview (the scene's purchased) flag.
     * A render that is still running is stopped first.
     */
    public void render(int templateId, int animationType, float width, float height, boolean flag) {
        // Stopping first joins the previous thread, so it has ended before the new one can start
        // on the same surface.
        stopThread();
        this.animationType = animationType;
        paused = false;
        finished = false;
        thread = new GLThread(animationType);
        // The thread is the renderer's listener, so the renderer can ask shouldContinue while it
        // builds and report progress.
        renderer = new TemplateRenderer(getContext(), templateId, animationType, width, height, flag, thread);
        thread.renderer = renderer;
        // Without a surface the thread stays NEW; onSurfaceTextureAvailable starts it.
        if (surface != null) {
            thread.start();
        }
    }

    public void setFps(int fps) {
        // Zero or negative rates are ignored, which keeps wait(1000 / fps) from dividing by zero.
        if (fps > 0) {
            this.fps = fps;
        }
    }

    public void setPaused(boolean paused) {
        // Pausing stops drawing, but the loop keeps running and serving queued events.
        this.paused = paused;
    }

    /**
     * Stops the animation and asks the listener to render it again (onRestart).
     */
    public void restart() {
        // The old renderer stays in its field, so isReady still reports on it until render runs
        // again.
        stopThread();
        if (animListener != null) {
            animListener.onRestart();
        }
    }

    /**
     * True once the scene has been built, or has failed.
     */
    public boolean isReady() {
        return renderer != null && (renderer.isInitialized() || renderer.isFailed());
    }

    public boolean isFinished() {
        // A paused animation also counts as finished.
        return finished || paused;
    }

    /**
     * The renderer takes the new type once its surface exists; before that the type is kept and
     * handed on as soon as the scene is built.
     */
    public void setAnimationType(int animationType) {
        this.animationType = animationType;
        final GLThread current = thread;
        // Only a built scene can change type now; before that, run compares animationType with the
        // type it was built with and applies the newer one.
        if (current != null && renderer != null && renderer.isInitialized()) {
            // Queued so the change runs on the GL thread that owns the context.
            current.queue(() -> current.renderer.setAnimationType(animationType));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = surfaceTexture;
        surfaceWidth = width;
        surfaceHeight = height;
        // Starts a render requested before the surface existed; a thread already started is left
        // alone.
        if (thread != null && thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        final GLThread current = thread;
        if (current != null) {
            // Resizes on the GL thread; the size fields are also kept for a thread still building,
            // which reads them after the build.
            current.queue(() -> current.renderer.onSurfaceChanged(null, width, height));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The thread is joined before true is returned, so it has stopped drawing before the view
        // releases the SurfaceTexture.
        stopThread();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops its render so the thread does not outlive it.
        stopThread();
        super.onDetachedFromWindow();
    }

    private void stopThread() {
        GLThread old = thread;
        if (old == null) {
            return;
        }
        // stopped is set under the thread's lock, and notifyAll wakes it from its frame wait at
        // once.
        synchronized (old) {
            old.stopped = true;
            old.notifyAll();
        }
        // Skipping join on the GL thread itself keeps a stop requested from code running on that
        // thread from waiting for itself.
        if (old.isAlive() && old != Thread.currentThread()) {
            try {
                old.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * One render: EGL on the view's surface, the scene built by the renderer, then the frame loop.
     * It is also the renderer's TemplateListener, so a stopped render stops building its scene.
     */
    private class GLThread extends Thread implements TemplateListener {
        /**
         * The type the renderer was built with; compared with animationType after the build to
         * catch changes made meanwhile.
         */
        private final int renderedType;
        /**
         * Runnables queued from other threads, guarded by this thread's lock and run between
         * frames.
         */
        private final List<Runnable> events = new ArrayList<>();
        private TemplateRenderer renderer;
        /**
         * Set by stopThread; read under the lock by the loop and by shouldContinue.
         */
        private boolean stopped = false;
        private EGLDisplay display;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        GLThread(int renderedType) {
            super("GLTextureView");
            this.renderedType = renderedType;
        }

        synchronized void queue(Runnable event) {
            events.add(event);
            notifyAll();
        }

        @Override
        public synchronized boolean shouldContinue() {
            return !stopped;
        }

        @Override
        public void onProgress(int progress) {
            if (animListener != null) {
                animListener.onProgress(progress);
            }
        }

        @Override
        public void run() {
            // The renderer draws through the native side and reads neither argument.
            startEgl();
            // Builds the scene on this thread, with the EGL context current when a display exists.
            renderer.onSurfaceCreated(null, null);
            if (renderer.isFailed()) {
                String message = renderer.getErrorMessage();
                // The error is posted to the main thread, carrying the message read here on the GL
                // thread.
                mainHandler.post(() -> {
                    if (animListener != null) {
                        animListener.onError();
                    }
                    if (textureListener != null) {
                        textureListener.onReportRequested(message);
                    }
                });
                stopEgl();
                return;
            }
            // A render stopped during the build releases the scene without drawing or calling
            // onLoaded.
            if (!shouldContinue()) {
                renderer.release();
                stopEgl();
                return;
            }
            // Uses the size recorded by the view's callbacks, which may have changed during the
            // build.
            renderer.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
            if (animationType != renderedType) {
                renderer.setAnimationType(animationType);
            }
            if (animListener != null) {
                animListener.onLoaded();
            }
            // Play time is measured from here, after the build, so the build's length does not
            // count toward the duration.
            long start = System.nanoTime();
            while (true) {
                List<Runnable> pending;
                synchronized (this) {
                    if (stopped) {
                        break;
                    }
                    // The events are copied and cleared under the lock, then run outside it, so
                    // queue does not wait on a running event.
                    pending = new ArrayList<>(events);
                    events.clear();
                }
                for (Runnable event : pending) {
                    event.run();
                }
                if (!paused && !finished) {
                    renderer.onDrawFrame(null);
                    // With no EGL surface the frame is built but nothing is swapped.
                    if (eglSurface != null) {
                        EGL14.eglSwapBuffers(display, eglSurface);
                    }
                    // Elapsed wall time against the duration: with a 5-second animation, the first
                    // frame drawn at 5.0 s or later sets finished and drawing stops, while the
                    // loop keeps serving events until stopped.
                    if ((System.nanoTime() - start) / 1000000000.0f >= renderer.getDuration()) {
                        finished = true;
                        mainHandler.post(() -> {
                            if (animListener != null) {
                                animListener.onPaused();
                            }
                        });
                    }
                }
                synchronized (this) {
                    // Waits one frame interval unless an event is already queued or a stop came:
                    // 30 fps give wait(33) ms, and queue or stopThread wake it early.
                    if (!stopped && events.isEmpty()) {
                        try {
                            wait(1000 / fps);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop like a stop, and the scene is still
                            // released.
                            break;
                        }
                    }
                }
            }
            // Release and EGL teardown happen on this thread, which owns the context.
            renderer.release();
            stopEgl();
        }

        /**
         * A GLES 2 context current on the view's surface. Where the host has no EGL display (no
         * GL), GL calls do nothing and the scene is still built.
         */
        private void startEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == null || display == EGL14.EGL_NO_DISPLAY
                    || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                Log.w(TAG, "No EGL display: the animation is built but not drawn");
                // A null surface makes the swap and stopEgl skip their EGL calls.
                eglSurface = null;
                return;
            }
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for one RGBA8888 config that renders GLES 2, used for both the context and the
            // surface.
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0,
                    configs, 0, 1, new int[1], 0);
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The window surface wraps the view's SurfaceTexture, so each swap shows a frame in
            // the view.
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                    new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        }

        private void stopEgl() {
            // Also covers the no-display case, where nothing was created.
            if (eglSurface == null) {
                return;
            }
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, eglContext);
            eglSurface = null;
        }
    }
}
