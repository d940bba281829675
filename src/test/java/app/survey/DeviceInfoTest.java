/*
 * Checks that DeviceInfo.toJson writes the language and the host as separate keys.
 */
package app.survey;

import static org.junit.Assert.assertEquals;

import com.pollfish.internal.ScreenPosition;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceInfoTest {
    @Test
    public void toJsonKeepsTheLanguageAndTheHostApart() throws Exception {
        // The ScreenPosition of 5 is written as the string "5".
        JSONObject json = new JSONObject(new DeviceInfo(3, "en", "http://127.0.0.1:8090", new ScreenPosition(5), true, 1).toJson());
        assertEquals("en", json.getString("language"));
        assertEquals("http://127.0.0.1:8090", json.getString("host"));
        assertEquals("5", json.getString("position"));
    }
}
