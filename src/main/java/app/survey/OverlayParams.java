/*
 * Value pair that joins a survey configuration with device info and gives equals, hashCode and
 * toString over both fields.
 */
package app.survey;

public final class OverlayParams {
    
    public final SurveyConfiguration pollfishConfiguration;
    public final DeviceInfo deviceInfo;
    
    public OverlayParams(SurveyConfiguration pollfishConfiguration, DeviceInfo deviceInfo) {
        this.pollfishConfiguration = pollfishConfiguration;
        this.deviceInfo = deviceInfo;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof OverlayParams) {
                OverlayParams that = (OverlayParams) o;
                // Both fields are compared with areEqual, so a pair of nulls counts as equal.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.pollfishConfiguration, that.pollfishConfiguration) && kotlin.jvm.internal.Intrinsics.areEqual(this.deviceInfo, that.deviceInfo)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * The configuration hash times 31, plus the device hash, with null counting as 0. For example,
     * both null gives 0, and a configuration hash of 2 with a device hash of 5 gives 2*31+5 = 67.
     */
    @Override
    public int hashCode() {
        SurveyConfiguration configuration = this.pollfishConfiguration;
        int deviceInfoHash = 0;
        int configurationHash = (configuration != null ? configuration.hashCode() : 0) * 31;
        DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo != null) {
            deviceInfoHash = deviceInfo.hashCode();
        }
        return configurationHash + deviceInfoHash;
    }
    
    @Override
    public String toString() {
        return "PollfishOverlayParams(pollfishConfiguration=" + this.pollfishConfiguration + ", deviceInfo=" + this.deviceInfo + ")";
    }
}
