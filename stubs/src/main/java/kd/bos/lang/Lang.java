// Stand-in for the host platform.
package kd.bos.lang;

import kd.bos.dataentity.entity.LocaleString;

/** Languages; the current one is the language of plain texts (LocaleString.DEFAULT_LANG). */
public enum Lang {
    zh_CN;

    public static Lang get() {
        return valueOf(LocaleString.DEFAULT_LANG);
    }

    public String getLangTag() {
        return name();
    }
}
