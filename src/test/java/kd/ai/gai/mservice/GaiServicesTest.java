/*
 * Exercises the gai microservices end to end through DispatchServiceHelper, using prompts 101 and
 * 102 and processes 201 and 202, all saved once before every test. Each test uses its own session
 * or page ids, so tests share the stored data and caches but not sessions. Expected data strings
 * are the message contents joined by newlines; for example, system "Hello Ann" plus user "hi"
 * gives "Hello Ann\nhi". Sidebar checks read the lines recorded in WebSocketServiceHelper.SENT.
 */
package kd.ai.gai.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.WebSocketServiceHelper;
import kd.test.app.mservice.ReceiverServiceImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class GaiServicesTest {
    /**
     * Fills the ${name} placeholder of prompt 101.
     */
    private static final Map<String, String> ANN = Collections.singletonMap("name", "Ann");
    /**
     * Callback target filled in saveData; async answers are read back from
     * ReceiverServiceImpl.results.
     */
    private static final Map<String, String> CALLBACK = new HashMap<>();

    @BeforeClass
    public static void saveData() {
        save("gai_prompt", "id", 101L, "number", "p101", "content", "Hello ${name}");
        // Prompt 102 has empty content; with empty input the test expects a gateway error.
        save("gai_prompt", "id", 102L, "number", "p102", "content", "");
        // Both processes use prompt 101; the sidebar tests select 201 and start 202.
        save("gai_process", "id", 201L, "number", "f201", "prompt", 101L);
        save("gai_process", "id", 202L, "number", "f202", "prompt", 101L);
        CALLBACK.put("cloudId", "test");
        CALLBACK.put("appId", "app");
        CALLBACK.put("serviceName", "ReceiverService");
        CALLBACK.put("methodName", "onResult");
    }

    @Test
    public void syncCallRendersPromptVariables() {
        // No history is used here, so the messages are just "Hello Ann" and "hi".
        assertEquals("Hello Ann\nhi", call("GaiPromptService", "syncCall", 101L, "hi", ANN).get("data"));
    }

    @Test
    public void syncCallUseHistoryMsgKeepsTheSession() {
        call("GaiPromptService", "syncCallUseHistoryMsg", "s2", 101L, "one", ANN);
        // The second call's history holds user "one" and assistant "Hello Ann\none", so its
        // messages join to Hello Ann, one, Hello Ann\none, two.
        Map<String, Object> second = call("GaiPromptService", "syncCallUseHistoryMsg", "s2", 101L, "two", ANN);
        // The session id comes back as requestId.
        assertEquals("s2", second.get("requestId"));
        assertEquals("Hello Ann\none\nHello Ann\none\ntwo", second.get("data"));
    }

    @Test
    public void asyncCallAnswersTheCallbackServiceStreamedOrNot() throws InterruptedException {
        for (boolean stream : new boolean[]{false, true}) {
            // The double space in the input checks that the answer keeps the input text exactly,
            // whether streamed or not.
            Map<String, Object> result = call("GaiPromptService", "asyncCall", CALLBACK, stream, 101L, "a b  c", ANN);
            assertEquals(true, result.get("success"));
            // Waits up to 10 seconds for the callback; the immediate reply and the callback carry
            // the same requestId.
            Map<String, Object> answer = ReceiverServiceImpl.results.poll(10, TimeUnit.SECONDS);
            assertEquals(result.get("requestId"), answer.get("requestId"));
            assertEquals("Hello Ann\na b  c", answer.get("data"));
        }
    }

    @Test
    public void asyncCallUseHistoryMsgKeepsTheSession() throws InterruptedException {
        call("GaiPromptService", "asyncCallUseHistoryMsg", CALLBACK, "s4", true, 101L, "one", ANN);
        // Takes the first answer off the queue so the next poll gets the second one.
        ReceiverServiceImpl.results.poll(10, TimeUnit.SECONDS);
        call("GaiPromptService", "asyncCallUseHistoryMsg", CALLBACK, "s4", false, 101L, "two", ANN);
        Map<String, Object> answer = ReceiverServiceImpl.results.poll(10, TimeUnit.SECONDS);
        assertEquals("s4", answer.get("requestId"));
        assertEquals("Hello Ann\none\nHello Ann\none\ntwo", answer.get("data"));
    }

    @Test
    public void openApiSyncCallFindsThePromptByNumber() {
        for (boolean stream : new boolean[]{false, true}) {
            // The stream flag must not change a sync answer.
            assertEquals("Hello Ann\nx y", call("GaiPromptOpenAPIService", "syncCall", stream, "p101", "x y", ANN).get("data"));
        }
    }

    @Test
    public void openApiSyncCallUseHistoryMsgOpensASessionByRequestId() {
        // An empty session id opens a new session; the reply's requestId is that session, which
        // the second call reuses.
        Map<String, Object> first = call("GaiPromptOpenAPIService", "syncCallUseHistoryMsg", "", true, "p101", "one", ANN);
        String sessionId = (String) first.get("requestId");
        Map<String, Object> second = call("GaiPromptOpenAPIService", "syncCallUseHistoryMsg", sessionId, false, "p101", "two", ANN);
        assertEquals("Hello Ann\none\nHello Ann\none\ntwo", second.get("data"));
    }

    @Test
    public void notifyDeliversGatewayErrorsAndIgnoresUnknownIds() {
        // Empty prompt and empty input; the test expects the gateway's error code and message in a
        // failed reply.
        Map<String, Object> result = call("GaiPromptService", "syncCall", 102L, "", null);
        assertEquals(false, result.get("success"));
        assertEquals("llm.empty", result.get("errorCode"));
        assertEquals("nothing to answer", result.get("errorMsg"));
        Map<String, String> unknown = new HashMap<>();
        // No pending call can have id -1, as HandlerFactory ids start at 1, so the message is
        // logged and dropped and notify must not throw.
        unknown.put("id", "-1");
        unknown.put("status", "finish");
        unknown.put("streamSeqNo", "0");
        // Wrapped in an ArrayList to match notify's ArrayList parameter.
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiCallBackService", "notify", new ArrayList<>(Collections.singletonList(unknown)));
    }

    @Test
    public void selectProcessInSideBarPushesChatThenConfig() throws InterruptedException {
        // Registers chat-8 under root-8 with assistant page assist-8, which is where the pushes
        // are read.
        openPage("8");
        call("GaiService", "selectProcessInSideBar", 201L, "root-8", "Pick me");
        // Expects exactly two pushes to assist-8, the chat push first and changeConfig second.
        List<JSONObject> pushes = pushes("assist-8", 2);
        assertEquals("chat", pushes.get(0).getString("type"));
        assertEquals("Pick me", pushes.get(0).getString("assistant"));
        assertEquals("chat-8", pushes.get(0).getString("chatSessionId"));
        assertEquals("changeConfig", pushes.get(1).getString("type"));
        assertEquals("201", pushes.get(1).getJSONObject("config").getString("selectedProcessId"));
        assertTrue(pushes.get(1).getJSONObject("config").getBoolean("switchSide"));
    }

    @Test
    public void startProcessInSideBarPushesTheAnswer() throws InterruptedException {
        openPage("9");
        call("GaiService", "startProcessInSideBar", 202L, "root-9", Collections.singletonMap("name", "Bob"));
        // The process id is set on the cached context before the call returns, even while the
        // answer is pending.
        assertEquals(202L, FlowCacheData.getContext("chat-9").getProcessId());
        // No user input is sent, so the answer is just the rendered prompt "Hello Bob".
        assertEquals("Hello Bob", pushes("assist-9", 1).get(0).getString("assistant"));
    }

    @Test
    public void sideBarInitStartsByNumberFirstThenById() throws InterruptedException {
        openPage("10");
        call("GaiService", "sideBarInit", "root-10",
                "{\"startProcessNumber\":\"f202\",\"startProcessId\":\"999\",\"selectedProcessNumber\":\"f201\"}");
        assertEquals(202L, FlowCacheData.getContext("chat-10").getProcessId());
        List<JSONObject> pushes = pushes("assist-10", 2);
        // The config push is found by type, so the order of the two pushes is not assumed.
        JSONObject config = pushes.stream().filter(p -> "changeConfig".equals(p.getString("type"))).findFirst().get();
        assertEquals("201", config.getJSONObject("config").getString("selectedProcessId"));
        // With only a start id, process 201 is started in the same session.
        call("GaiService", "sideBarInit", "root-10", "{\"startProcessId\":\"201\"}");
        assertEquals(201L, FlowCacheData.getContext("chat-10").getProcessId());
    }

    @Test
    public void errorPaths() {
        // Prompt 100 was never saved.
        assertEquals(GaiErrorCode.NO_PROMPT.getCode(), call("GaiPromptService", "syncCall", 100L, "hi", ANN).get("errorCode"));
        // A blank session id counts as missing.
        assertEquals(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR.getCode(),
                call("GaiPromptService", "syncCallUseHistoryMsg", " ", 101L, "hi", ANN).get("errorCode"));
        // A null callBackInfo comes back as an error map, not as an exception.
        assertEquals(GaiErrorCode.PROMPT_MS_ASYNC_ERROR.getCode(),
                call("GaiPromptService", "asyncCall", null, false, 101L, "hi", ANN).get("errorCode"));
        // The history variant throws for a blank session instead of returning an error map.
        assertFails(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR.getCode(),
                () -> call("GaiPromptService", "asyncCallUseHistoryMsg", CALLBACK, " ", false, 101L, "hi", ANN));
        assertEquals(GaiErrorCode.PRAMPT_NO_EXIET_ERROR.getCode(),
                call("GaiPromptOpenAPIService", "syncCall", false, "none", "hi", ANN).get("errorCode"));
        openPage("e");
        // An empty rootPageId and a root page with no session fail with different codes.
        assertFails(Errors.MSERVICE_NO_ROOT_PAGE_ID.getCode(), () -> call("GaiService", "selectProcessInSideBar", 201L, "", "a"));
        assertFails(Errors.MSERVICE_NO_CHAT_SESSION_ID.getCode(), () -> call("GaiService", "selectProcessInSideBar", 201L, "root-x", "a"));
        // 999 is not a saved process; root-e was registered above by openPage.
        assertFails(Errors.NO_PROCESS.getCode(), () -> call("GaiService", "startProcessInSideBar", 999L, "root-e", ANN));
        // An empty config string is expected to surface as the general microservice error.
        assertFails(Errors.M_SERVICE_ERROR.getCode(), () -> call("GaiService", "sideBarInit", "root-e", ""));
    }

    /**
     * Takes name/value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static void save(String entityName, Object... properties) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        BusinessDataServiceHelper.save(entityName, row);
    }

    /**
     * Mimics an opened sidebar: session chat-<name>, root page root-<name>, assistant page
     * assist-<name>, and process 0 until one is started.
     */
    private static void openPage(String name) {
        FlowCacheData.putContext("chat-" + name, Context.create("chat-" + name, "global", 0L, "root-" + name, "assist-" + name, null));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String serviceName, String methodName, Object... params) {
        // Always targets the ai/gai app; the cast is unchecked.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", serviceName, methodName, params);
    }

    private static void assertFails(String code, ThrowingRunnable runnable) {
        // Checks both that a KDBizException is thrown and that its error code matches.
        assertEquals(code, assertThrows(KDBizException.class, runnable).getErrorCode().getCode());
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about 10 seconds, until at least count pushes reach
     * the page, then requires exactly count.
     */
    private static List<JSONObject> pushes(String pageId, int count) throws InterruptedException {
        List<JSONObject> pushes = Collections.emptyList();
        for (int i = 0; i < 200 && pushes.size() < count; i++) {
            Thread.sleep(50);
            // Lines are the page id, a space, then JSON; the space stops assist-1 from matching
            // lines for assist-10.
            pushes = WebSocketServiceHelper.SENT.stream().filter(line -> line.startsWith(pageId + " "))
                    .map(line -> JSON.parseObject(line.substring(pageId.length() + 1))).collect(Collectors.toList());
        }
        assertEquals(count, pushes.size());
        return pushes;
    }
}
