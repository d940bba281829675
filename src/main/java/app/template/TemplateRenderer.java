/*
 * Drives a native template animation on a GLSurfaceView: onSurfaceCreated builds the
 * TemplateSystemNative on the GL thread, and later size changes and frames are forwarded to it
 * while it reports itself initialized. The renderer also serves as that object's TemplateListener,
 * passing progress and continue checks on to the listener given at construction. Frame time is
 * seconds since startTime, which restarts on creation, surface change and resetTimer. getDuration,
 * release and setAnimationType need onSurfaceCreated to have run first, because templateSystem is
 * only assigned there.
 */
package app.template;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dalsarix.invitationmaker2.texture.TemplateSystemNative;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TemplateRenderer implements GLSurfaceView.Renderer, TemplateListener {

    private TemplateSystemNative templateSystem;

    /**
     * Both flags stay false until onSurfaceCreated runs, which then sets one of them.
     */
    private boolean initialized = false;
    private boolean failed = false;
    private String errorMessage = null;
    private TemplateListener listener = null;
    private Context context;
    private int templateId;
    private float width;
    private float height;
    private int animationType;
    private boolean preview;

    private long startTime;

    public TemplateRenderer(Context context, int templateId, int animationType, float width, float height, boolean preview, TemplateListener listener){
        this.context = context;
        this.listener = listener;
        this.templateId = templateId;
        this.width = width;
        this.height = height;
        this.animationType = animationType;
        this.preview = preview;
    }

    /**
     * Without an outer listener this always answers true.
     */
    @Override
    public boolean shouldContinue() {
        if(listener != null){
            return listener.shouldContinue();
        }

        return true;
    }

    @Override
    public void onProgress(int progress) {
        if(listener != null){
            listener.onProgress(progress);
        }
    }

    public float getDuration(){
        if(templateSystem.isInitialized())
            return templateSystem.nextOffset();

        return 0f;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    public boolean isInitialized(){
        return initialized;
    }

    public boolean isFailed() {
        return failed;
    }

    public void release(){
        Log.d("MyGLRenderer", "on Surface Destroyed");
        try {
            if(templateSystem.isInitialized()) {
                templateSystem.releaseNative();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resetTimer(){
        startTime = System.nanoTime();
    }

    public void setAnimationType(int animationType){
        if(templateSystem.isInitialized()) {
            templateSystem.setAnimationType(animationType);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Nanoseconds since startTime converted to seconds; for example 1,500,000,000 ns elapsed
        // gives 1.5.
        float time = (System.nanoTime() - startTime) / 1000000000.0f;

        if(templateSystem.isInitialized()) {
            templateSystem.drawFrame(time);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("MyGLRenderer", "onSurfaceChanged");
        if(templateSystem.isInitialized()){
            templateSystem.surfaceChanged(width, height);
            startTime = System.nanoTime();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Passes this renderer as the listener and the same width and height for both size pairs;
        // the new object reports through isInitialized whether it is usable.
        this.templateSystem = new TemplateSystemNative(this.context, this.templateId, this.width, this.height, this.width, this.height, this.animationType, this.preview, this, false);
        Log.d("MyGLRenderer", "onSurfaceCreated");
        if(templateSystem.isInitialized()){
            templateSystem.surfaceCreated();
            startTime = System.nanoTime();
            initialized = true;
        }else{
            // On failure the error's stack trace is captured as text for getErrorMessage, and
            // initialized stays false.
            failed = true;
            StringWriter trace = new StringWriter();
            this.templateSystem.getError().printStackTrace(new PrintWriter(trace));
            errorMessage = trace.toString();
        }
    }
}
