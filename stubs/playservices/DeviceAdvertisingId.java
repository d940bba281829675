package playservices;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.survey.AdvertisingIdSource;
import app.survey.Result;

/**
 * Stand-in for Play services' advertising id on a device (an outside host that Robolectric does
 * not have): a random id made once per app install and kept in its preferences; ad tracking is
 * not limited. The SDK's own AdvertisingIdProvider stays for a real device.
 */
public final class DeviceAdvertisingId implements AdvertisingIdSource {
    private final SharedPreferences preferences;

    public DeviceAdvertisingId(Context context) {
        preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
    }

    @Override
    public Result<Boolean> isLimitAdTrackingEnabled() {
        // Always false, unlike Play services, where it follows the user's setting.
        return new Result.SuccessResult<>(Boolean.FALSE);
    }

    @Override
    public synchronized Result<String> getAdvertisingId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            // Per install, unlike Play services' device-wide id.
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Result.SuccessResult<>(id);
    }
}
