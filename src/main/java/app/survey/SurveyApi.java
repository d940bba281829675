package app.survey;

import java.util.List;

/**
 * Answer-submission operations, each reporting its outcome through a Result.
 */
public interface SurveyApi {
    Result<kotlin.Unit> selectAnswer(String id);
    
    Result<kotlin.Unit> sendAnswer(SurveyAnswer record);
    
    Result<kotlin.Unit> sendAnswers(List<SurveyAnswer> records);
    
    Result<kotlin.Unit> dismiss();
}
