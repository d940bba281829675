/*
 * Lets the page-loading code show and hide a loading state.
 */
package app.survey;

/** A view shown while the survey page loads. */
public interface LoadingView {
    void show();

    void hide();
}
