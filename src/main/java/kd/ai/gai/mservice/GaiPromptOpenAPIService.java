/*
 * Sync prompt calls that name the prompt by number; the tests expect an unknown number to fail
 * with PRAMPT_NO_EXIET_ERROR.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiPromptOpenAPIService {
    Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams);

    Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams);
}
