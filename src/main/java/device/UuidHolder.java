/*
 * Holds the device UUID, a name-based UUID of the ANDROID_ID. init (run at SDK init) makes it;
 * getUuid returns null before that.
 */
package device;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UuidHolder {
    private static volatile UUID uuid;

    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }

    public static UUID getUuid() {
        return uuid;
    }
}
