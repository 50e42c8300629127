/*
 * Error codes of the prompt services, each pairing a dotted code string with a user message.
 * Callers and tests compare getCode, not the enum constant.
 */
package kd.ai.gai.core.code;

public enum GaiErrorCode {
    NO_PROMPT("gai.prompt.notFound", "Prompt不存在"),
    PRAMPT_NO_EXIET_ERROR("gai.prompt.numberNotFound", "该编码的Prompt不存在"),
    MESSAGE_CHAT_SESSION_ERROR("gai.chatSession.empty", "会话ID(chatSessionId)不能为空"),
    PROMPT_MS_ASYNC_ERROR("gai.prompt.asyncError", "GPT提示-微服务异步调用异常"),
    PROMPT_MS_SYNC_ERROR("gai.prompt.syncError", "GPT提示-微服务同步调用异常");

    /**
     * Stable key that ends up under errorCode in reply maps.
     */
    private final String code;
    private final String message;

    GaiErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
