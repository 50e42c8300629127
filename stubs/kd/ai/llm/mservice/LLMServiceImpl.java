// Stand-in for the LLM gateway: no LLM can be had here, so it answers with an echo of the messages.
package kd.ai.llm.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

public class LLMServiceImpl {
    public void chat(long id, List<Map<String, String>> messages, boolean stream) {
        String answer = messages.stream().map(m -> m.get("content")).filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining("\n"));
        Thread thread = new Thread(() -> {
            ArrayList<Map<String, String>> list = new ArrayList<>();
            if (answer.isEmpty()) {
                Map<String, String> entry = entry(id, "error", null, stream, 0);
                entry.put("errorCode", "llm.empty");
                entry.put("message", "nothing to answer");
                list.add(entry);
            } else {
                String[] chunks = stream ? answer.split("(?<=\\s)") : new String[]{answer};
                for (int i = 0; i < chunks.length; i++) {
                    list.add(entry(id, i == chunks.length - 1 ? "finish" : "running", chunks[i], stream, i));
                }
            }
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiCallBackService", "notify", list);
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<String, String> entry(long id, String status, String result, boolean stream, int seqNo) {
        Map<String, String> entry = new HashMap<>();
        entry.put("id", String.valueOf(id));
        entry.put("status", status);
        entry.put("result", result);
        entry.put("stream", String.valueOf(stream));
        entry.put("streamSeqNo", String.valueOf(seqNo));
        return entry;
    }
}
