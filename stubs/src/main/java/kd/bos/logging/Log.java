// Stand-in for the host platform.
package kd.bos.logging;

/** A logger; "{}" in a message is replaced by the next argument. */
public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable e);

    void error(Throwable e);
}
