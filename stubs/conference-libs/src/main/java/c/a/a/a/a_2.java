// Stand-in for the channel reader c.a.a.a.a_2 (not served by any registry): a(context, key, default)
// reads the distribution channel written into the package; a plain build carries none, so the
// manifest meta-data named by key is used if present, else the default channel.
package c.a.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class a_2 {

    public static String a(Context context, String key, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null && value.toString().length() > 0) {
                    return value.toString();
                }
            }
        } catch (Exception ignored) {
            // no channel in the package: the default applies
        }
        return defaultChannel;
    }
}
