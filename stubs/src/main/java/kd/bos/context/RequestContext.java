// Stand-in for the host platform.
package kd.bos.context;

import java.util.UUID;

/** The current request: the user (system property kd.user.id, default 1) and a trace id per thread. */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }

    public String getTraceId() {
        return traceId;
    }
}
