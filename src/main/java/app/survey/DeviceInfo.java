/*
 * Immutable bundle of device and session values. toJson writes it out by hand as a JSON object
 * string, and equals and hashCode compare it field by field. version takes part in equality,
 * hashing and toString but is not written to the JSON.
 */
package app.survey;

import com.pollfish.internal.ScreenPosition;

public final class DeviceInfo {
    
    public final int version;
    public final String language;
    public final String host;
    public final ScreenPosition position;
    public final boolean hasAcceptedTerms;
    public final int sdkVersion;
    
    public DeviceInfo(int version, String language, String host, ScreenPosition position, boolean hasAcceptedTerms, int sdkVersion) {
        this.version = version;
        this.language = language;
        this.host = host;
        this.position = position;
        this.hasAcceptedTerms = hasAcceptedTerms;
        this.sdkVersion = sdkVersion;
    }
    
    /**
     * language is left out entirely when null, while a null host is written as the text null.
     * position must be non-null, or reading position.value throws NullPointerException. The
     * boolean and the int are written as quoted strings. Example: language "en", host "h",
     * position value "x", true and 5 give {"language": "en","host": "h","position":
     * "x","hasaccepted": "true","sdk_ver": "5"}.
     */
    public final String toJson() {
        StringBuilder sb = new StringBuilder().append("{");
        final String language = this.language;
        return sb.append(language != null ? "\"language\": \"" + language + "\"," : "").append("\"host\": \"").append(this.host).append("\",").append("\"position\": \"").append(this.position.value).append("\",").append("\"hasaccepted\": \"").append(this.hasAcceptedTerms).append("\",").append("\"sdk_ver\": \"").append(this.sdkVersion).append('\"').append("}").toString();
    }
    
    /**
     * The same instance returns true at once. areEqual compares the nullable fields without
     * throwing on null.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DeviceInfo) {
                DeviceInfo that = (DeviceInfo) o;
                if (this.version == that.version && kotlin.jvm.internal.Intrinsics.areEqual(this.language, that.language) && kotlin.jvm.internal.Intrinsics.areEqual(this.host, that.host) && kotlin.jvm.internal.Intrinsics.areEqual(this.position, that.position) && this.hasAcceptedTerms == that.hasAcceptedTerms && this.sdkVersion == that.sdkVersion) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Uses a multiply-by-31 chain in field order, where a null field adds 0 and the boolean adds 1
     * or 0. It covers the same six fields as equals, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int version = this.version * 31;
        String language = this.language;
        int positionHash = 0;
        int languageHash = (version + (language != null ? language.hashCode() : 0)) * 31;
        String host = this.host;
        int hostHash = (languageHash + (host != null ? host.hashCode() : 0)) * 31;
        ScreenPosition position = this.position;
        if (position != null) {
            positionHash = position.hashCode();
        }
        int withPosition = (hostHash + positionHash) * 31;
        boolean hasAcceptedTerms = this.hasAcceptedTerms;
        return ((withPosition + (hasAcceptedTerms ? 1 : 0)) * 31) + this.sdkVersion;
    }
    
    @Override
    public String toString() {
        return "DeviceInfo(version=" + this.version + ", language=" + this.language + ", host=" + this.host + ", position=" + this.position + ", hasAcceptedTerms=" + this.hasAcceptedTerms + ", sdkVersion=" + this.sdkVersion + ")";
    }
}
