/*
 * Turns a batch of callback entries, each a map of strings, into LLMRawMessage objects and hands
 * each one in list order to HandlerFactory.callback. The whole batch is logged with the current
 * request's trace id before any entry is processed.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Map;

import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.message.llmcallback.LLMRawMessage;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiCallBackServiceImpl implements GaiCallBackService {
    private static final Log logger = LogFactory.getLog(GaiCallBackServiceImpl.class);
    @Override
    public void notify(ArrayList<Map<String, String>> messageList) {
        logger.info("GaiCallBackService({}) notifyStream:{}", RequestContext.get().getTraceId(), JSON.toJSONString(messageList));
        for (Map<String, String> item : messageList) {
            LLMRawMessage llmRawMessage = new LLMRawMessage();
            // The map keys differ from the setter names: "errorCode" feeds errCode and "message"
            // feeds errMsg. A missing or non-numeric "id" or "streamSeqNo" makes the parse throw,
            // which stops the loop; entries already passed to the callback stay dispatched.
            // Boolean.parseBoolean gives false for null or for any text other than "true" in any
            // case.
            llmRawMessage.setId(Long.parseLong(item.get("id")));
            llmRawMessage.setStatus(item.get("status"));
            llmRawMessage.setResult(item.get("result"));
            llmRawMessage.setErrCode(item.get("errorCode"));
            llmRawMessage.setErrMsg(item.get("message"));
            llmRawMessage.setStream(Boolean.parseBoolean(item.get("stream")));
            llmRawMessage.setStreamSeqNO(Integer.parseInt(item.get("streamSeqNo")));
            HandlerFactory.callback(llmRawMessage);
        }
    }
}
