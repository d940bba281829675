package app.survey;

import android.net.Uri;

import java.util.List;

/**
 * Each operation returns a Result. writeBytes yields a Uri and readBytes the stored bytes.
 */
public interface SurveyResourceApi {

    Result<b2.l_2> refresh();

    Result<b2.l_2> fetchSurvey(String format);

    Result<b2.l_2> fetchSurveys(List<ResourceRef> resources);

    Result<Uri> writeBytes(ResourceRef resource, byte[] data);

    Result<byte[]> readBytes(ResourceRef resource);
}
