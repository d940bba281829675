package app.survey;

/**
 * Network operations, each returning a Result. logEvent returns nothing.
 */
public interface RemoteApi {
    Result<String> fetchText(String url);
    
    /**
     * Takes HTML content rather than a URL.
     */
    Result<b2.l_2> fetchPage(String htmlString);
    
    Result<byte[]> downloadBytes(String url);
    
    Result<b2.l_2> submitAnswer(String url, String payload);
    
    void logEvent(String eventId, String extraData);
}
