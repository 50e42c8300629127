/*
 * Runs a prompt, looked up by its id, for microservice callers in four variants: sync or async,
 * each with or without session history. Each public method gets a Context, either a fresh one or
 * one cached in FlowCacheData under the chat session id, and then delegates to the private call.
 * That method checks that the prompt exists, builds an LLMMessage, attaches a callback target for
 * async runs, runs HandlerFactory.runHandler, and wraps the result. Public methods turn exceptions
 * raised in their try block into an error map. They use the ErrorCode carried by a KDBizException
 * when present, and otherwise PROMPT_MS_ASYNC_ERROR or PROMPT_MS_SYNC_ERROR depending on the
 * variant.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GaiPromptServiceImpl implements GaiPromptService {
    private static final Log logger = LogFactory.getLog(GaiPromptServiceImpl.class);

    private static final String pre_var = "var_configs_preset.pre_var";
    private static final String cust_var = "var_configs.var";

	/**
	 * 异步调用
	 * 
	 * @param callBackInfo 必传：[cloudId,appId,serviceName,methodName]
	 */
	@Override
	public Map<String, Object> asyncCall(Map<String, String> callBackInfo, boolean isStream, long promptId, String input,
			Map<String, String> varParams) {
		// 构建 Context
		Context context = Context.create(0L, null, null, null, null);
		// The session id that Context.create assigns serves as this call's request id. It is both
		// the FlowCacheData key and the id placed in the response map.
		String requestId = context.getChatSessionId();

		logger.info(String.format("【GPT提示-微服务服务】异步调用-开始，chatSessionId（requestId）:%s ，PromptID：%s",
				requestId, promptId));

		Map<String, Object> resp;
		try {
			// The context is cached under its own session id before call runs, so it is already in
			// FlowCacheData while the handler executes. Because this sits inside the try, a
			// failure here also comes back as an error map.
			FlowCacheData.putContext(requestId, context);
			// 直接调用入口方法
			resp = call(callBackInfo, context, isStream, promptId, input, varParams, false);
			logger.info(String.format("【GPT提示-微服务服务】异步调用-结束，chatSessionId（requestId）:%s ，PromptID：%s，响应结果：%s",
					requestId, promptId, JSON.toJSONString(resp)));
		} catch (Exception e) {

			// A business exception keeps its own code for the caller. Any other exception, or a
			// business exception with no code, collapses to the generic async error code.
			if (e instanceof KDBizException) {
				ErrorCode errorCode = ((KDBizException) e).getErrorCode();
				if (Objects.nonNull(errorCode)) {
					resp = MserviceResultHelper.buildErr(requestId, errorCode);
				} else {
					resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
				}
			} else {
				resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
			}

			logger.error(String.format("【GPT提示-微服务服务】异步调用-异常，chatSessionId（requestId）:%s,PromptID：%s,errMsg：%s",
					requestId, promptId, JSON.toJSONString(resp)), e);
		}
		return  resp;
	}

    /**
     * 包含对话历史
     * @param callBackInfo 必传：[cloudId,appId,serviceName,methodName]
     */
    @Override
    public Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> callBackInfo,String chatSessionId, boolean isStream, long promptId, String input, Map<String, String> varParams) {

        logger.info(String.format("【GPT提示-微服务服务】异步调用(含对话历史)-开始,chatSessionId（requestId）:%s ，PromptID：%s", chatSessionId,promptId));

        // The cache is read before the blank check. A blank id therefore never reaches the
        // context-creation branch, because the check below throws first.
        Context context = FlowCacheData.getContext(chatSessionId);

        // This check sits outside the try block, so a blank session id propagates to the caller as
        // a KDBizException rather than being returned as an error map.
        if (StringUtils.isBlank(chatSessionId)) {
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
        }

        if (Objects.isNull(context)) {
            // The six-argument overload takes the caller's session id. This keeps the context's
            // own session id equal to the cache key, which call then uses as the request id in the
            // response.
            context = Context.create(chatSessionId, null,0L,null, null, null);
            FlowCacheData.putContext(chatSessionId, context);
            logger.info(String.format("【GPT提示-微服务服务】异步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
        }

        Map<String, Object> resp;
		try {
			// 直接调用入口方法
            resp = call(callBackInfo,context, isStream, promptId, input, varParams, false);
			logger.info(String.format(
					"【GPT提示-微服务服务】异步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s，响应结果：%s", chatSessionId,
					promptId, JSON.toJSONString(resp)));
		} catch (Exception e) {
			if (e instanceof KDBizException) {
				ErrorCode errorCode = ((KDBizException) e).getErrorCode();
				if (Objects.nonNull(errorCode)) {
					resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
				} else {
					resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
				}
			} else {
				resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
			}

			logger.error(String.format("【GPT提示-微服务服务】异步调用-异常(含对话历史)，chatSessionId（requestId）:%s,PromptID：%s,errMsg：%s",
					chatSessionId, promptId, JSON.toJSONString(resp)), e);
		}
		return resp;
    }

	/**
	 * Passes a null callBackInfo and sync=true. This is allowed because call reads callBackInfo
	 * only when sync is false. Streaming is always off on this path.
	 */
	@Override
	public Map<String, Object> syncCall(long promptId, String input, Map<String, String> varParams) {
		// 构建 Context
		Context context = Context.create(0L, null, null, null, null);
		// As in asyncCall, the generated session id doubles as the request id. The context is
		// cached inside the try before the handler runs.
		String requestId = context.getChatSessionId();
		Map<String, Object> resp;
		try {
			FlowCacheData.putContext(requestId, context);
			logger.info(String.format("【GPT提示-微服务服务】同步调用-开始，chatSessionId（requestId）:%s ，PromptID：%s",
					requestId, promptId));
			// 直接调用入口方法
			resp = call(null, context, false, promptId, input, varParams, true);
			logger.info(String.format("【GPT提示-微服务服务】同步调用-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s",
					requestId, promptId, JSON.toJSONString(resp)));
		} catch (Exception e) {

			if (e instanceof KDBizException) {
				ErrorCode errorCode = ((KDBizException) e).getErrorCode();
				if (Objects.nonNull(errorCode)) {
					resp = MserviceResultHelper.buildErr(requestId, errorCode);
				} else {
					resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
				}
			} else {
				resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
			}

			logger.error(String.format("【GPT提示-微服务】同步调用-异常，requestId:%s,PromptID：%s,errMsg：%s", requestId,
					promptId, JSON.toJSONString(resp)), e);
		}
		return  resp;
	}

    @Override
    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, long promptId, String input, Map<String, String> varParams) {

        Map<String, Object> resp;
        try {

            logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-开始，chatSessionId（requestId）:%s ，PromptID：%s", chatSessionId,promptId));

            // Unlike asyncCallUseHistoryMsg, this blank check is inside the try. The
            // KDBizException it throws is caught below and becomes an error map rather than
            // reaching the caller.
            if (StringUtils.isBlank(chatSessionId)) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
            }

            Context context = FlowCacheData.getContext(chatSessionId);

            if (Objects.isNull(context)) {
                context = Context.create(chatSessionId, null,0L,null, null, null);
                FlowCacheData.putContext(chatSessionId, context);
                logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
            }

            // 直接调用入口方法
            resp = call(null,context, false, promptId, input, varParams, true);
            logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s",
                    chatSessionId,promptId, JSON.toJSONString(resp)));

        } catch (Exception e) {
            // The fallback code here is PROMPT_MS_SYNC_ERROR. The error map is keyed by the
            // caller's chatSessionId, which may be blank when the failure came from the check
            // above.
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
            }

            logger.error(String.format("【GPT提示-微服务】同步调用(含对话历史)-异常，requestId:%s,PromptID：%s,errMsg：%s", chatSessionId,promptId, JSON.toJSONString(resp)),e);
        }
        return  resp;
    }

    /**
     * Shared core for all four public methods. The request id returned in the result map is always
     * the context's session id, and the sync flag chooses between a direct answer and a
     * callback-based reply.
     */
    private Map<String, Object> call(Map<String, String> callBackInfo,Context context, boolean isStream, long promptId, String input,
									 Map<String, String> varParams, boolean sync) {

        String requestId = context.getChatSessionId();
        // 判断 prompt id 是否存在
        DynamicObject promptInfo = BusinessDataServiceHelper.loadSingle(promptId, "gai_prompt");
		if (Objects.isNull(promptInfo)) {
			throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.NO_PROMPT));
		}

		LLMMessage llmMessage = new LLMMessage();
		llmMessage.setUserInput(input);
		llmMessage.setPromptId(promptId);
		llmMessage.setStream(isStream);
		llmMessage.setParamMap(varParams);
		llmMessage.setSync(sync);
		// Only the async path needs a reply target, built from four entries of callBackInfo. A
		// missing key just leaves that field null, while a null map throws a NullPointerException.
		if (!sync) {
			MserviceLLMCallbackMessage callbackMessage = new MserviceLLMCallbackMessage();
			callbackMessage.setCloudId(callBackInfo.get("cloudId"));
			callbackMessage.setAppId(callBackInfo.get("appId"));
			callbackMessage.setServiceName(callBackInfo.get("serviceName"));
			callbackMessage.setMethodName(callBackInfo.get("methodName"));
			llmMessage.setCallbackMessage(callbackMessage);
		}
		// 直接调用入口方法
		Result result = HandlerFactory.runHandler(context, llmMessage);

		logger.info(String.format("【GPT提示-微服务服务】%s调用-结束，chatSessionId（requestId）:%s ，PromptID：%s,llm结果：%s",
				sync ? "同步" : "异步", requestId, promptId, JSON.toJSONString(result)));
		// The result is wrapped the same way for sync and async calls; only the sync flag on the
		// message differs.
		return MserviceResultHelper.build(requestId, result);
	}

}
