/*
 * Runs a prompt picked by its business number for OpenAPI callers. It finds the prompt row in
 * gai_prompt, wraps the input and variables in an APILLMMessage, runs it through
 * HandlerFactory.runHandler, and returns what MserviceResultHelper builds under a freshly
 * generated request id. syncCallUseHistoryMsg keeps a Context in FlowCacheData under the chat
 * session id, so calls with the same id share it. syncCall builds a new Context on every call. An
 * unknown prompt number returns an error map rather than throwing.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GaiPromptOpenAPIServiceImpl implements GaiPromptOpenAPIService {

    private static final Log logger = LogFactory.getLog(GaiPromptOpenAPIServiceImpl.class);

    @Override
    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams) {
        String requestId = APIResultHelper.buildRequestId();
        // With no session id, the request id generated just above becomes the session id. In that
        // case the id used as the cache key is the same value later passed to
        // MserviceResultHelper.build.
        if (StringUtils.isEmpty(chatSessionId)) {
            chatSessionId = requestId;
            logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-开始，第一次会话，chatSessionId为空，初始化:%s", chatSessionId));
        }

        // On a cache miss, the new Context is created with the session id and stored before the
        // handler runs. Later calls with the same id then get this same instance back instead of
        // starting over.
        Context context = FlowCacheData.getContext(chatSessionId);
        if (Objects.isNull(context)) {
            context = Context.create(chatSessionId, null, 0L, null, null, null);
            FlowCacheData.putContext(chatSessionId, context);
            logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-开始，第一次会话，requestId:%s,构建 Context：%s", requestId, JSON.toJSONString(context)));
        }

        // queryOne returns null when no row has this number, which leads to the
        // PRAMPT_NO_EXIET_ERROR result. Only the id column is used afterwards.
        DynamicObject prampt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (Objects.isNull(prampt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }

        APILLMMessage message = new APILLMMessage();
        message.setParamMap(varParams);
        message.setPromptId(prampt.getLong("id"));
        message.setUserInput(input);
        message.setStream(isStream);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-结束，requestId: %s,LLM 结果：%s", requestId, JSON.toJSONString(result)));
        return MserviceResultHelper.build(requestId, result);
    }

    @Override
    public Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams) {
        String requestId = APIResultHelper.buildRequestId();
        DynamicObject prampt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (Objects.isNull(prampt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }

        APILLMMessage message = new APILLMMessage();
        message.setParamMap(varParams);
        message.setPromptId(prampt.getLong("id"));
        message.setUserInput(input);
        message.setStream(isStream);
        // This five-argument overload takes no session id, and the context is never put into
        // FlowCacheData, so nothing carries over between syncCall invocations.
        Context context = Context.create(0L, null, null, null, null);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-结束，requestId: %s,LLM 结果：%s", requestId, JSON.toJSONString(result)));
        return MserviceResultHelper.build(requestId, result);

    }
}
