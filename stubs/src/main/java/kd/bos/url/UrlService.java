// Stand-in for the host platform.
package kd.bos.url;

/**
 * The host's address that server-relative URLs are appended to: the setting "domain.contextUrl",
 * empty by default, since the temp-file cache here hands out absolute file: URLs.
 */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
