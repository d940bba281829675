/*
 * Posts a request through RemoteApi after merging a fixed set of base fields into the caller's
 * JSON body, including the API key, device id, version, debug flag, timestamp and opt-out flag.
 * Any exception while building the body or posting becomes a RequestFailed result carrying the
 * endpoint and the original params.
 */
package app.survey;

import org.json.JSONObject;

public final class SurveySubmitter implements Submitter {

    public final RemoteApi client;

    public SurveySubmitter(RemoteApi client) {
        this.client = client;
    }

    @Override
    public Result<kotlin.Unit> submit(EndpointParams params) {
        Result result;
        try {
            result = client.post(params.endpoint, addBaseParams(params.params, params.baseParams));
        } catch (Exception e) {
            result = new Result.ThrowableWrapper.RequestFailed(params.endpoint, params.params);
        }
        return result;
    }

    private static String addBaseParams(final String clientParams, BaseParams params) throws Exception {
        final JSONObject baseObject = new JSONObject();

        baseObject.put("api_key", params.apiKey);
        baseObject.put("device_id", params.deviceId);

        // The three optional ids are added only when non-null, so a missing one is absent from the
        // JSON rather than present as null.
        if (params.surveyFormat != null) {
            baseObject.put("survey_format", params.surveyFormat);
        }
        if (params.surveyId != null) {
            baseObject.put("survey_id", params.surveyId);
        }
        if (params.requestUuid != null) {
            baseObject.put("request_uuid", params.requestUuid);
        }

        baseObject.put("version", params.version);
        baseObject.put("debug", params.debug);
        baseObject.put("timestamp", params.timestamp);
        baseObject.put("click_id", params.clickId);
        baseObject.put("encryption", params.encryption);
        // opt_out is sent in its string form, for example "true", rather than as a JSON boolean.
        baseObject.put("opt_out", String.valueOf(params.optOut));

        // An empty body starts from an empty object. Any other body must parse as a JSON object,
        // or the thrown exception makes submit return RequestFailed.
        final JSONObject clientObject = clientParams.length() > 0 ? new JSONObject(clientParams) : new JSONObject();
        Utils.mergeInto(clientObject, baseObject);
        return clientObject.toString();
    }
}
