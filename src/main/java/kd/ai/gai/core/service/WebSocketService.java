/*
 * Pushes sidebar updates to one page as JSON text through the platform WebSocket helper, one
 * message per call. Each message carries a type, chat or changeConfig, plus the root page id and
 * global session id.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.bos.servicehelper.WebSocketServiceHelper;

public class WebSocketService {
    public static void pushChat(String userId, String pageId, String taskId, String rootPageId, String globalSessionId,
                                String chatSessionId, String assistant) {
        JSONObject json = new JSONObject();
        json.put("type", "chat");
        json.put("taskId", taskId);
        json.put("rootPageId", rootPageId);
        json.put("globalSessionId", globalSessionId);
        json.put("chatSessionId", chatSessionId);
        // The text to show, which HandlerFactory fills with the answer or the error message.
        json.put("assistant", assistant);
        WebSocketServiceHelper.sendMessage(userId, pageId, json.toJSONString());
    }

    public static void pushChangeConfig(String userId, String pageId, String rootPageId, String globalSessionId,
                                        GaiInitConfig config) {
        JSONObject json = new JSONObject();
        json.put("type", "changeConfig");
        json.put("rootPageId", rootPageId);
        json.put("globalSessionId", globalSessionId);
        // fastjson writes the config as a nested object, which is why tests read
        // config.selectedProcessId.
        json.put("config", config);
        WebSocketServiceHelper.sendMessage(userId, pageId, json.toJSONString());
    }
}
