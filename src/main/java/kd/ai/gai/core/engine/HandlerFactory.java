/*
 * Builds a chat request from a stored prompt and a session's history, sends it to the LLM gateway
 * under a new numeric id, and matches the gateway's later callbacks to it by that id. Pending
 * calls live in the static calls map from runHandler until an error or finish callback, or until
 * runHandler itself fails. Streamed parts are collected by sequence number and joined. A sync
 * message makes runHandler block on the call's future; otherwise runHandler returns at once and
 * callback delivers the result.
 */
package kd.ai.gai.core.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.LLMRawMessage;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;
import kd.ai.gai.core.service.WebSocketService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

// Sends prompts to the LLM gateway; callback() hands each answer to the sync caller, the callback service or the sidebar.
public class HandlerFactory {
    private static final Log logger = LogFactory.getLog(HandlerFactory.class);
    /**
     * A sync runHandler waits at most this long; on timeout the TimeoutException is wrapped in an
     * IllegalStateException and the call is dropped.
     */
    private static final long SYNC_TIMEOUT_SECONDS = 120;
    /**
     * Source of call ids; the first call gets 1, so ids are positive and distinct within this JVM.
     */
    private static final AtomicLong llmIds = new AtomicLong();
    private static final Map<Long, LLMCall> calls = new ConcurrentHashMap<>();

    private static class LLMCall {
        final Context context;
        final LLMMessage message;
        /**
         * Keyed by stream sequence number, so values() yields the parts in number order whatever
         * order they arrive in; a repeated number overwrites the earlier part.
         */
        final Map<Integer, String> chunks = new TreeMap<>();
        final CompletableFuture<Result> future = new CompletableFuture<>();

        LLMCall(Context context, LLMMessage message) {
            this.context = context;
            this.message = message;
        }
    }

    public static Result runHandler(Context context, LLMMessage message) {
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(message.getPromptId(), "gai_prompt");
        String content = prompt.getString("content");
        // Every occurrence of ${key} is replaced by its value, and placeholders with no entry stay
        // as written; for "Hello ${name}" with name=Ann the system turn becomes "Hello Ann".
        if (message.getParamMap() != null) {
            for (Map.Entry<String, String> param : message.getParamMap().entrySet()) {
                content = content.replace("${" + param.getKey() + "}", param.getValue());
            }
        }
        // Message order is system prompt, then history turns, then this input; empty or null input
        // adds no user turn.
        List<Map<String, String>> messages = new ArrayList<>();
        messages.add(turn("system", content));
        messages.addAll(context.getHistoryMsg());
        if (StringUtils.isNotEmpty(message.getUserInput())) {
            messages.add(turn("user", message.getUserInput()));
        }
        // The call is registered before the gateway is invoked, so a callback that arrives before
        // invokeBizService returns still finds it.
        long id = llmIds.incrementAndGet();
        LLMCall call = new LLMCall(context, message);
        calls.put(id, call);
        try {
            DispatchServiceHelper.invokeBizService("ai", "llm", "LLMService", "chat", id, messages, message.isStream());
            // Async messages get success with null data straight away; their answer reaches the
            // caller only through callback.
            return message.isSync() ? call.future.get(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Result.success(null);
        } catch (Exception e) {
            // Dropping the call makes any late callback for this id be logged and ignored; checked
            // exceptions such as a timeout or an interrupt are rethrown wrapped.
            calls.remove(id);
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Handles one gateway message for a pending call: an error ends the call at once, while other
     * messages only add a part, and the call ends when the status is finish.
     */
    public static void callback(LLMRawMessage raw) {
        LLMCall call = calls.get(raw.getId());
        if (call == null) {
            logger.info("LLM callback for unknown id {} ignored", raw.getId());
            return;
        }
        Context context = call.context;
        Result result;
        if ("error".equals(raw.getStatus())) {
            result = Result.fail(raw.getErrCode(), raw.getErrMsg());
        } else {
            // The finish message's own result is stored too; for example "lo" at 1, then "Hel" at
            // 0, then "!" with finish at 2 join to "Hello!".
            call.chunks.put(raw.getStreamSeqNO(), raw.getResult());
            if (!"finish".equals(raw.getStatus())) {
                return;
            }
            String answer = String.join("", call.chunks.values());
            // History changes only on success, user turn then assistant turn, so a failed call
            // leaves the session as it was and the next prompt sees the completed exchange.
            if (StringUtils.isNotEmpty(call.message.getUserInput())) {
                context.getHistoryMsg().add(turn("user", call.message.getUserInput()));
            }
            context.getHistoryMsg().add(turn("assistant", answer));
            result = Result.success(answer);
        }
        // Removed before delivery, so a repeated finish or error for the same id is ignored.
        calls.remove(raw.getId());
        MserviceLLMCallbackMessage callbackMessage = call.message.getCallbackMessage();
        // A sync caller takes the result even if a callback target is also set; otherwise the
        // callback service gets the result map with the chat session id as requestId, and with
        // neither set the text goes to the assistant page.
        if (call.message.isSync()) {
            call.future.complete(result);
        } else if (callbackMessage != null) {
            DispatchServiceHelper.invokeBizService(callbackMessage.getCloudId(), callbackMessage.getAppId(),
                    callbackMessage.getServiceName(), callbackMessage.getMethodName(),
                    MserviceResultHelper.build(context.getChatSessionId(), result));
        } else {
            // The push carries the call id as taskId, and the answer on success or the error
            // message on failure.
            WebSocketService.pushChat(null, context.getAssistantPageId(), String.valueOf(raw.getId()), context.getRootPageId(),
                    context.getGlobalSessionId(), context.getChatSessionId(),
                    result.isSuccess() ? (String) result.getData() : result.getErrMsg());
        }
    }

    /**
     * Builds one role/content turn, the same shape as the history entries.
     */
    private static Map<String, String> turn(String role, String content) {
        Map<String, String> turn = new HashMap<>();
        turn.put("role", role);
        turn.put("content", content);
        return turn;
    }
}
