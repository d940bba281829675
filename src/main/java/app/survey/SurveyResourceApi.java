package app.survey;

import android.net.Uri;

import java.util.List;

/**
 * Each operation returns a Result. writeBytes yields a Uri and readBytes the stored bytes.
 */
public interface SurveyResourceApi {

    Result<kotlin.Unit> refresh();

    Result<kotlin.Unit> fetchSurvey(String format);

    Result<kotlin.Unit> fetchSurveys(List<SurveyAnswer> resources);

    Result<Uri> writeBytes(SurveyAnswer resource, byte[] data);

    Result<byte[]> readBytes(SurveyAnswer resource);
}
