/*
 * Lets a remote caller drive the assistant sidebar of a page. Each call maps a non-empty root page
 * id, through FlowCacheData, to a cached chat session and its Context; if either is missing, it
 * throws a KDBizException with its own error code. It then either starts a process through
 * GaiUtils or pushes chat and configuration messages through WebSocketService. sideBarInit parses
 * a JSON config, may start a process by number or by id, fills in the selected process id, and
 * then pushes the config to the assistant page.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.RootPageIdContext;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.service.WebSocketService;
import kd.ai.gai.core.util.GaiUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiServiceImpl implements GaiService {
    private static final Log logger = LogFactory.getLog(GaiServiceImpl.class);
    /**
     * Source of the task ids sent with pushed chats; nextLong can return negative values.
     */
    private static final Random random = new SecureRandom();

    @Override
    public void selectProcessInSideBar(long processId, String rootPageId, String assistant) {
        logger.info("Gai微服务调用 selectProcessInSideBar : processId: {},rootPageId: {},assistant: {}", processId,rootPageId , assistant);
        // StringUtils.isEmpty rejects both null and "" here, before any cache lookup.
        if(StringUtils.isEmpty(rootPageId)){
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if(null == rootPageIdContext){
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        // The task id is the decimal text of a random long, sign included, for example "-4211" or
        // "907".
        String taskId = random.nextLong() + "";
        //切换  发送chat到助手sideBar
        WebSocketService.pushChat(null, context.getAssistantPageId(), taskId, context.getRootPageId(),
                context.getGlobalSessionId(), context.getChatSessionId(), assistant);
        // The config is pushed after the chat, so the sidebar gets the chat before being told to
        // switch. Here processId 12 becomes selectedProcessId "12" and switchSide is true.
        GaiInitConfig gaiInitConfig = new GaiInitConfig();
        gaiInitConfig.setSelectedProcessId(processId + "");
        gaiInitConfig.setSwitchSide(Boolean.TRUE);
        WebSocketService.pushChangeConfig(null, context.getAssistantPageId(), context.getRootPageId(), context.getGlobalSessionId(), gaiInitConfig);
    }

    @Override
    public void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap) {
        logger.info("Gai微服务调用 startProcessInSideBar : processId: {},rootPageId: {}", processId, rootPageId);
        // Only logs, then hands off to the id overload, which does the root page checks; paramMap
        // is passed on as given.
        this.startProcess(processId, rootPageId, paramMap);
    }

    @Override
    public void sideBarInit(String rootPageId, String gaiInitConfigJson) {
        logger.info("Gai微服务调用 sideBarInit : gaiInitConfigJson: {},rootPageId: {}", gaiInitConfigJson, rootPageId);
        if(StringUtils.isEmpty(rootPageId)){
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if(null == rootPageIdContext){
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        // This check comes after the session lookup, so a missing session is reported before empty
        // JSON.
        if(StringUtils.isEmpty(gaiInitConfigJson)){
            throw new KDBizException(Errors.M_SERVICE_ERROR);
        }
        GaiInitConfig gaiInitConfig = JSON.parseObject(gaiInitConfigJson, GaiInitConfig.class);
        //如果有startProcessNumber 就不用 startProcessId
        String startProcessNumber = gaiInitConfig.getStartProcessNumber();
        // A start number takes priority over a start id: with number "P01" and id "7", only "P01"
        // is started. With neither set, no process starts, but the config is still pushed below.
        if (!StringUtils.isEmpty(startProcessNumber)){
            this.startProcess(startProcessNumber, rootPageId, gaiInitConfig.getStartParams());
        }else {
            String startProcessId = gaiInitConfig.getStartProcessId();
            if (!StringUtils.isEmpty(startProcessId)){
                // Long.parseLong throws NumberFormatException on non-numeric text, which aborts
                // the call before the config push.
                this.startProcess(Long.parseLong(startProcessId), rootPageId, gaiInitConfig.getStartParams());
            }
        }
        //根据selectedProcessNumber补全selectedProcessId
        String selectProcessNumber = gaiInitConfig.getSelectedProcessNumber();
        // An unknown number leaves selectedProcessId as it came in the JSON.
        if (!StringUtils.isEmpty(selectProcessNumber)){
            kd.ai.gai.core.domain.dto.Process process = ProcessService.getProcessByNumber(selectProcessNumber);
            if (process != null){
                gaiInitConfig.setSelectedProcessId(process.getId() + "");
            }
        }

        // The session is looked up again from the cache, after any process start above.
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        WebSocketService.pushChangeConfig(null, context.getAssistantPageId(), context.getRootPageId(), context.getGlobalSessionId(), gaiInitConfig);
    }

    /**
     * 开始主动流动流程
     */
    private void startProcess(String processNumber, String rootPageId, Map<String, String> paramMap) {
        // Repeats the same checks as the public methods so that each overload is self-contained.
        if(StringUtils.isEmpty(rootPageId)){
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if(null == rootPageIdContext){
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        // Starts the process by number within this session's context; resolving the number is left
        // to GaiUtils.
        GaiUtils.startProcess(processNumber, context, paramMap);
    }


    /**
     * 开始主动流动流程
     */
    private void startProcess(long processId, String rootPageId, Map<String, String> paramMap) {
        if(StringUtils.isEmpty(rootPageId)){
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if(null == rootPageIdContext){
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        // Same as the number overload, but GaiUtils receives the numeric process id.
        GaiUtils.startProcess(processId, context, paramMap);
    }
}
