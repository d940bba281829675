/*
 * Every method has a default, so an implementer overrides only the callbacks it reacts to. The
 * default decryptResource returns null, so a caller has to treat null as no data.
 */
package share;

import android.content.Context;

/**
 * The screen handed to the ad manager's rewarded ad. Each screen overrides the calls it needs:
 * onWatermarkRewarded when the user has earned the reward, onResourcesReleased when the rewarded
 * ad is over (closed, or none to show), onResourceLoaded when one has loaded. decryptResource is
 * the editor's access to its stored art.
 */
public interface ResourceDecryptor {
    default byte[] decryptResource(Context context, String resName) {
        return null;
    }

    default void onWatermarkRewarded() {
    }

    default void onResourceLoaded(String resName) {
    }

    default void onResourcesReleased() {
    }
}
