/*
 * Immutable holder of seven options: three mode flags, a position, an int padding, a container
 * flag and a platform. It is compared and hashed by value.
 */
package app.survey;

import app.builder.Platform;
import app.builder.Position;

public final class Params {
    
    public final boolean releaseMode;
    public final boolean rewardMode;
    public final boolean offerwall;
    public final Position position;
    public final int padding;
    public final boolean container;
    public final Platform platform;
    
    public Params(boolean releaseMode, boolean rewardMode, boolean offerwall, Position position, int padding, boolean container, Platform platform) {
        this.releaseMode = releaseMode;
        this.rewardMode = rewardMode;
        this.offerwall = offerwall;
        this.position = position;
        this.padding = padding;
        this.container = container;
        this.platform = platform;
    }
    
    /**
     * Every field must match. position and platform go through areEqual, so two nulls count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Params) {
                Params that = (Params) o;
                if (this.releaseMode == that.releaseMode && this.rewardMode == that.rewardMode && this.offerwall == that.offerwall && kotlin.jvm.internal.Intrinsics.areEqual(this.position, that.position) && this.padding == that.padding && this.container == that.container && kotlin.jvm.internal.Intrinsics.areEqual(this.platform, that.platform)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Uses a multiply-by-31 chain in field order. Each boolean adds 1 or 0, padding adds its own
     * value, and a null position or platform adds 0. Example with only releaseMode true and
     * everything else false, 0 or null: 31, 961, 29791, 29791*961 = 28629151, times 31 =
     * 887503681, plus 0 gives 887503681. Larger values wrap around in int arithmetic.
     */
    @Override
    public int hashCode() {
        boolean releaseMode = this.releaseMode;
        int releaseHash = (releaseMode ? 1 : 0) * 31;
        boolean rewardMode = this.rewardMode;
        int rewardHash = (releaseHash + (rewardMode ? 1 : 0)) * 31;
        boolean offerwall = this.offerwall;
        int offerwallHash = (rewardHash + (offerwall ? 1 : 0)) * 31;
        Position position = this.position;
        int platformHash = 0;
        int paddingHash = ((((offerwallHash + (position != null ? position.hashCode() : 0)) * 31) + this.padding) * 31);
        boolean container = this.container;
        int containerHash = (paddingHash + (container ? 1 : 0)) * 31;
        Platform platform = this.platform;
        if (platform != null) {
            platformHash = platform.hashCode();
        }
        return containerHash + platformHash;
    }
    
    @Override
    public String toString() {
        return "Params(releaseMode=" + this.releaseMode + ", rewardMode=" + this.rewardMode + ", offerwall=" + this.offerwall + ", position=" + this.position + ", padding=" + this.padding + ", container=" + this.container + ", platform=" + this.platform + ")";
    }
}
