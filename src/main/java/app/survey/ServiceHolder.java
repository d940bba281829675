package app.survey;

/**
 * Holds one static ReportSender slot, null until assigned.
 */
public final class ServiceHolder {
    public static ReportSender service;

    static {
        new ServiceHolder();
    }
}
