/*
 * Static slots for five shared collaborators, each null until assigned; the static block only
 * builds one instance.
 */
package app.survey;

public final class Dependencies {
    public static ReleaseInfoProvider storage;
    public static AdvertisingIdSource networkClient;
    public static ReportSender service;
    public static DeviceInfoProvider deviceInfoSource;
    public static SdkConfig configuration;

    static {
        new Dependencies();
    }
}
