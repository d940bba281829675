/*
 * Supplies the device and app specs and a timestamp string for requests.
 */
package app.survey;

public interface DeviceInfoProvider {
    DeviceSpecs getDeviceInfo();

    String getTimestamp();
}
