/*
 * Implemented by SdkRelease, which derives both values from the framework info.
 */
package app.survey;

/**
 * Supplies the SDK's release info and its build number.
 */
public interface ReleaseInfoProvider {
    ReleaseInfo getReleaseInfo();
    int getBuild();
}
