package app.survey;

import android.net.Uri;

import java.util.List;

/**
 * Every remote operation reports its outcome through a Result wrapper.
 */
public interface RemoteApi {
    Result<byte[]> fetchFile(String path);

    Result<runtime.Unit> loadConfig();

    Result<runtime.Unit> postPayload(List<String> list);

    Result<Uri> uploadFile(String path, byte[] data);

    Result<runtime.Unit> submitForm(String first, String second);
}
