// Stand-in for the host platform.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Text by language code; the plain text is the current language's (zh_CN). */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        setLocaleValue(text);
    }

    public static LocaleString fromMap(java.util.Map<String, String> values) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(values);
        return localeString;
    }

    @Override
    public String getLocaleValue() {
        // This stub always reads the zh_CN text, unlike the platform, which reads the current
        // language's.
        return get(DEFAULT_LANG);
    }

    @Override
    public void setLocaleValue(String text) {
        put(DEFAULT_LANG, text);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
