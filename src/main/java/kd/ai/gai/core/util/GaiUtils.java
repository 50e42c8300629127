/*
 * Starts a process in a session: it looks the process up by id or number, records it on the
 * context and runs its prompt through HandlerFactory. The number form resolves to an id and reuses
 * the id form, so both raise NO_PROCESS in the same way.
 */
package kd.ai.gai.core.util;

import java.util.Map;

import kd.ai.gai.core.domain.dto.Process;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.service.ProcessService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GaiUtils {
    // Runs the process's prompt in the context's session; the answer is pushed to its sidebar page.
    public static void startProcess(long processId, Context context, Map<String, String> paramMap) {
        DynamicObject process = BusinessDataServiceHelper.loadSingle(processId, "gai_process");
        if (process == null) {
            throw new KDBizException(Errors.NO_PROCESS);
        }
        // Set before running, so anyone holding the same cached context sees the new process while
        // the answer is still pending.
        context.setProcessId(processId);
        // No user input is set, so the request is only the rendered prompt plus the session's
        // history.
        LLMMessage message = new LLMMessage();
        message.setPromptId(process.getLong("prompt"));
        message.setParamMap(paramMap);
        HandlerFactory.runHandler(context, message);
    }

    public static void startProcess(String processNumber, Context context, Map<String, String> paramMap) {
        Process process = ProcessService.getProcessByNumber(processNumber);
        if (process == null) {
            throw new KDBizException(Errors.NO_PROCESS);
        }
        startProcess(process.getId(), context, paramMap);
    }
}
