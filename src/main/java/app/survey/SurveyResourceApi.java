/*
 * Manages stored survey assets: write or read bytes, clear everything, or keep only the named file
 * or the listed assets. Each call returns a Result.
 */
package app.survey;

import android.net.Uri;

import java.util.List;

public interface SurveyResourceApi {

    Result<kotlin.Unit> clear();

    Result<kotlin.Unit> keepOnly(String fileName);

    Result<kotlin.Unit> keepOnly(List<SurveyAsset> resources);

    Result<Uri> writeBytes(SurveyAsset resource, byte[] data);

    Result<byte[]> readBytes(SurveyAsset resource);
}
