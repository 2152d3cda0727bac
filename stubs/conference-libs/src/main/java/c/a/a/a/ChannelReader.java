// Stand-in for a channel reader in the obfuscated package c.a.a.a (not served by any registry; which
// library it is, and so its real package and names, is not known, so the class and method are named
// by their use): getChannel(context, key, default) reads the distribution channel written into the
// package; a plain build carries none, so the manifest meta-data named by key is used if present,
// else the default channel.
package c.a.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelReader {

    public static String getChannel(Context context, String key, String defaultChannel) {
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
