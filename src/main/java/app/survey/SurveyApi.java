package app.survey;

import java.util.List;

/**
 * Answer-submission operations, each reporting its outcome through a Result.
 */
public interface SurveyApi {
    Result<b2.l_2> selectAnswer(String id);
    
    Result<b2.l_2> sendAnswer(AnswerRecord record);
    
    Result<b2.l_2> sendAnswers(List<AnswerRecord> records);
    
    Result<b2.l_2> dismiss();
}
