/*
 * Value object for an endpoint, its params string and a BaseParams, with equality, hashing and
 * text all built from the three fields.
 */
package app.survey;

public final class EndpointParams {
    public final BaseParams baseParams;
    public final String endpoint;
    public final String params;

    public EndpointParams(String endpoint, String params, BaseParams baseParams) {
        this.endpoint = endpoint;
        this.params = params;
        this.baseParams = baseParams;
    }

    public final String toString() {
        return "EndpointParams(endpoint=" + this.endpoint + ", params=" + this.params + ", baseParams=" + this.baseParams + ")";
    }

    public final int hashCode() {
        String endpointValue = this.endpoint;
        // Null fields count as 0. An endpoint "a" (hash 97) with params and baseParams both null
        // gives (97*31+0)*31+0 = 93217.
        int endpointHash = (endpointValue != null ? endpointValue.hashCode() : 0) * 31;
        String paramsValue = this.params;
        int combinedHash = (endpointHash + (paramsValue != null ? paramsValue.hashCode() : 0)) * 31;
        BaseParams baseParamsValue = this.baseParams;
        return combinedHash + (baseParamsValue != null ? baseParamsValue.hashCode() : 0);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EndpointParams) {
            EndpointParams endpointParams = (EndpointParams) obj;
            // areEqual accepts nulls, so instances with nulls in the same fields are equal, in
            // line with hashCode.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.endpoint, endpointParams.endpoint) && kotlin.jvm.internal.Intrinsics.areEqual(this.params, endpointParams.params) && kotlin.jvm.internal.Intrinsics.areEqual(this.baseParams, endpointParams.baseParams)) {
                return true;
            }
        }
        return false;
    }
}
