/*
 * Holds the state of one chat session: its ids, the process it runs, the pages its answers go to,
 * and the history of turns. HandlerFactory.runHandler copies that history into every request, and
 * callback appends the user and assistant turns once an answer finishes. FlowCacheData keeps
 * contexts by session id, so later calls for the same session work on the same object.
 */
package kd.ai.gai.core.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.ai.gai.core.api.APIResultHelper;

public class Context {
    private String chatSessionId;
    private String globalSessionId;
    private long processId;
    private String rootPageId;
    private String assistantPageId;
    /**
     * Copy-on-write, so callback can append while runHandler reads without a lock; each entry is a
     * map with role and content.
     */
    private final List<Map<String, String>> historyMsg = new CopyOnWriteArrayList<>();

    public static Context create(String chatSessionId, String globalSessionId, long processId, String rootPageId,
                                 String assistantPageId, List<Map<String, String>> historyMsg) {
        Context context = new Context();
        context.chatSessionId = chatSessionId;
        context.globalSessionId = globalSessionId;
        context.processId = processId;
        context.rootPageId = rootPageId;
        context.assistantPageId = assistantPageId;
        // The given turns are copied in rather than kept, so later changes to that list don't
        // reach the context; null starts an empty history.
        if (historyMsg != null) {
            context.historyMsg.addAll(historyMsg);
        }
        return context;
    }

    /**
     * Opens a new session whose chat session id is a fresh 32-character request id.
     */
    public static Context create(long processId, String globalSessionId, String rootPageId, String assistantPageId,
                                 List<Map<String, String>> historyMsg) {
        return create(APIResultHelper.buildRequestId(), globalSessionId, processId, rootPageId, assistantPageId, historyMsg);
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public String getAssistantPageId() {
        return assistantPageId;
    }

    public List<Map<String, String>> getHistoryMsg() {
        return historyMsg;
    }
}
