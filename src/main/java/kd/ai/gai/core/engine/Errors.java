/*
 * Platform error codes for the sidebar service and process start; GaiUtils throws NO_PROCESS as a
 * KDBizException when a process id or number matches no row.
 */
package kd.ai.gai.core.engine;

import kd.bos.exception.ErrorCode;

public class Errors {
    public static final ErrorCode MSERVICE_NO_ROOT_PAGE_ID = new ErrorCode("gai.mservice.noRootPageId", "rootPageId不能为空");
    public static final ErrorCode MSERVICE_NO_CHAT_SESSION_ID = new ErrorCode("gai.mservice.noChatSessionId", "未找到该页面的会话");
    public static final ErrorCode M_SERVICE_ERROR = new ErrorCode("gai.mservice.error", "微服务调用异常");
    public static final ErrorCode NO_PROCESS = new ErrorCode("gai.process.notFound", "流程不存在");
}
