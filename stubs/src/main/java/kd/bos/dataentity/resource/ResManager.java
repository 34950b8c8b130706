// Stand-in for the host platform.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/** Texts by resource id: here the given text itself (one language), formatted with its arguments if any. */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String systemType) {
        return new LocaleString(text);
    }
}
