package app.survey;

import java.util.List;

/**
 * The survey's assets in the cache, each operation reporting its outcome through a Result.
 */
public interface SurveyApi {
    Result<kotlin.Unit> keepOnly(String fileName);
    
    Result<kotlin.Unit> cacheAsset(SurveyAsset record);
    
    Result<kotlin.Unit> keepOnly(List<SurveyAsset> records);
    
    Result<kotlin.Unit> clearCache();
}
