/*
 * One prompt request for HandlerFactory: the prompt to load, values for its placeholders, the user
 * input, and how the answer is delivered. With sync set, runHandler blocks for the result.
 * Otherwise a set callbackMessage sends the result to a microservice, and with neither the answer
 * is pushed to the sidebar page.
 */
package kd.ai.gai.core.engine.message;

import java.util.Map;

import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;

public class LLMMessage {
    private String userInput;
    private long promptId;
    /**
     * Passed to the gateway as its stream flag; callback joins the parts the same way either way.
     */
    private boolean stream;
    private Map<String, String> paramMap;
    private boolean sync;
    private MserviceLLMCallbackMessage callbackMessage;

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public long getPromptId() {
        return promptId;
    }

    public void setPromptId(long promptId) {
        this.promptId = promptId;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public MserviceLLMCallbackMessage getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(MserviceLLMCallbackMessage callbackMessage) {
        this.callbackMessage = callbackMessage;
    }
}
