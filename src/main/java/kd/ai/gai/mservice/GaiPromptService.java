/*
 * Prompt calls by prompt id, either sync or async, and with or without a session's history.
 * callBackInfo uses the keys cloudId, appId, serviceName and methodName.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiPromptService {
    Map<String, Object> asyncCall(Map<String, String> callBackInfo, boolean isStream, long promptId, String input, Map<String, String> varParams);

    Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> callBackInfo, String chatSessionId, boolean isStream, long promptId, String input, Map<String, String> varParams);

    Map<String, Object> syncCall(long promptId, String input, Map<String, String> varParams);

    Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, long promptId, String input, Map<String, String> varParams);
}
