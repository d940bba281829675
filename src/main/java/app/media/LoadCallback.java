/*
 * Implemented by callers of AudioLoader.load, where T is AudioFile.
 */
package app.media;

import java.util.List;

/**
 * Receives, on the main thread, the media files a loader found, grouped by folder.
 */
public interface LoadCallback<T> {
    void onLoaded(List<AudioFolder<T>> folders);
}
