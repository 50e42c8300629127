/*
 * Points from a root page to the chat session id whose context FlowCacheData holds.
 */
package kd.ai.gai.core.engine;

public class RootPageIdContext {
    private final String chatSessionId;

    public RootPageIdContext(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }
}
