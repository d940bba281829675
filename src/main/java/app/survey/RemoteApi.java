package app.survey;

import android.net.Uri;

import java.util.List;

/**
 * Declares cached-file reads and writes, cache clearing and pruning, registration, page saving,
 * downloads, posts and event logging. Every call returns a Result except logEvent.
 */
public interface RemoteApi {
    Result<byte[]> readCachedFile(String path);

    Result<kotlin.Unit> clearCache();

    Result<kotlin.Unit> keepOnlyFiles(List<String> list);

    Result<Uri> writeCachedFile(String path, byte[] data);

    Result<kotlin.Unit> writeCachedText(String name, String text);

    Result<String> register(String body);
    
    Result<kotlin.Unit> savePage(String htmlString);
    
    Result<byte[]> downloadBytes(String url);
    
    Result<kotlin.Unit> post(String url, String payload);
    
    void logEvent(String eventId, String extraData);
}
