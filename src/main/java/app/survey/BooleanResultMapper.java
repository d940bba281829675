package app.survey;

public final class BooleanResultMapper extends Mapper {
    public final SurveyApi source;

    public BooleanResultMapper(SurveyApi surveyApi) {
        this.source = surveyApi;
    }

    @Override
    public Result load(Object value) {
        // A null input, or a null result from clearCache, maps to MissingValue. True clears
        // the cache, and false succeeds without calling clearCache.
        Boolean bool = (Boolean) value;
        Result result;
        if (bool != null) {
            if (bool) {
                result = this.source.clearCache();
            } else {
                result = new Result.SuccessResult<>(kotlin.Unit.INSTANCE);
            }
            if (result != null) {
                return result;
            }
        }
        result = Result.ThrowableWrapper.MissingValue.INSTANCE;
        return result;
    }
}
