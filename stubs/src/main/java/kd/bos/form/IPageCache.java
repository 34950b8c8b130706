// Stand-in for the host platform.
package kd.bos.form;

/** Text values kept for one page (form instance). */
public interface IPageCache {
    void put(String key, String value);
}
