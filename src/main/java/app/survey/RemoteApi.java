package app.survey;

import android.net.Uri;

import java.util.List;

/**
 * Every remote operation reports its outcome through a Result wrapper.
 */
public interface RemoteApi {
    Result<byte[]> fetchFile(String path);

    Result<kotlin.Unit> loadConfig();

    Result<kotlin.Unit> postPayload(List<String> list);

    Result<Uri> uploadFile(String path, byte[] data);

    Result<kotlin.Unit> submitForm(String first, String second);

    Result<String> fetchText(String url);
    
    /**
     * Takes HTML content rather than a URL.
     */
    Result<kotlin.Unit> fetchPage(String htmlString);
    
    Result<byte[]> downloadBytes(String url);
    
    Result<kotlin.Unit> submitAnswer(String url, String payload);
    
    void logEvent(String eventId, String extraData);
}
