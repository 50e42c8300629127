/*
 * Entry point for gateway messages, each a map of string fields describing one call.
 */
package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.Map;

public interface GaiCallBackService {
    void notify(ArrayList<Map<String, String>> messageList);
}
