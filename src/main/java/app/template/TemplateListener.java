/*
 * Callbacks that let long work ask whether to go on and report progress.
 */
package app.template;

public interface TemplateListener {
    boolean shouldContinue();
    void onProgress(int progress);
}
