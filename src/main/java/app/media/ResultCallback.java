/*
 * Delivers an outcome as a success flag together with a result value.
 */
package app.media;

public interface ResultCallback<T> {
    void onResult(boolean success, T result);
}
