// Stand-in for the platform's request context: one per thread, with a random trace id.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final ThreadLocal<RequestContext> current = ThreadLocal.withInitial(RequestContext::new);
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current.get();
    }

    public String getTraceId() {
        return traceId;
    }
}
