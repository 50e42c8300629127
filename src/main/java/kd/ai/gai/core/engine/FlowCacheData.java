/*
 * Process-wide caches that lead from a page to its session. putContext stores a context and, when
 * it has a root page id, maps that page to the session, so getContextByRootPageId followed by
 * getContext finds a page's context. Nothing here removes entries, and a later context for the
 * same root page replaces the earlier mapping.
 */
package kd.ai.gai.core.engine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

// Contexts by chat session id, and sidebar pages' sessions by rootPageId; a null id finds nothing.
public class FlowCacheData {
    private static final Map<String, Context> contexts = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, RootPageIdContext> rootPageContexts = Collections.synchronizedMap(new HashMap<>());

    public static Context getContext(String chatSessionId) {
        return contexts.get(chatSessionId);
    }

    public static void putContext(String chatSessionId, Context context) {
        contexts.put(chatSessionId, context);
        // Contexts with a null or empty root page id are reachable only by session id.
        if (StringUtils.isNotEmpty(context.getRootPageId())) {
            rootPageContexts.put(context.getRootPageId(), new RootPageIdContext(chatSessionId));
        }
    }

    public static RootPageIdContext getContextByRootPageId(String rootPageId) {
        return rootPageContexts.get(rootPageId);
    }
}
