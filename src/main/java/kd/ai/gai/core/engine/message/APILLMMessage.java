/*
 * An LLMMessage that starts out sync, so runHandler waits for its answer.
 */
package kd.ai.gai.core.engine.message;

public class APILLMMessage extends LLMMessage {
    public APILLMMessage() {
        setSync(true);
    }
}
