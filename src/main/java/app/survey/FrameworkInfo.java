/*
 * Describes an SDK by its name, numeric version and version name. Equality, hashing and the text
 * form all cover the three fields.
 */
package app.survey;

import java.util.Objects;

public final class FrameworkInfo {
    public final String sdkName;
    public final int sdkVersion;
    public final String sdkVersionName;

    public FrameworkInfo(String sdkName, int sdkVersion, String sdkVersionName) {
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.sdkVersionName = sdkVersionName;
    }

    public final String getSdkVersionName() {
        return this.sdkVersionName;
    }

    @Override
    public boolean equals(Object o) {
        // The int version is compared with ==, and the two strings with Objects.equals, so two
        // null names count as equal.
        if (this != o) {
            if (o instanceof FrameworkInfo) {
                FrameworkInfo other = (FrameworkInfo) o;
                if (Objects.equals(this.sdkName, other.sdkName)
                        && this.sdkVersion == other.sdkVersion
                        && Objects.equals(this.sdkVersionName, other.sdkVersionName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.sdkName != null ? this.sdkName.hashCode() : 0;
        // Written differently from the usual chain, but it gives the same value: (31*hash(name) +
        // version)*31 + hash(versionName). For example, a null name, version 2 and a null version
        // name give (0+2)*31 + 0 = 62.
        result = 31 * (31 * result + this.sdkVersion);
        result += this.sdkVersionName != null ? this.sdkVersionName.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "FrameworkInfo(sdkName=" + this.sdkName + ", sdkVersion=" + this.sdkVersion + ", sdkVersionName=" + this.sdkVersionName + ")";
    }
}
