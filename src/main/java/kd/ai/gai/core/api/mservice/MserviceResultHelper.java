/*
 * Turns an engine Result into the plain map that the microservices return, keyed requestId,
 * success, errorCode, errorMsg and data. The error forms first wrap a code and message into a
 * failed Result, so all replies share that one shape.
 */
package kd.ai.gai.core.api.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.engine.Result;
import kd.bos.exception.ErrorCode;

public class MserviceResultHelper {
    public static Map<String, Object> build(String requestId, Result result) {
        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        map.put("success", result.isSuccess());
        map.put("errorCode", result.getErrCode());
        map.put("errorMsg", result.getErrMsg());
        map.put("data", result.getData());
        return map;
    }

    /**
     * A failed Result carries no data, so the data key maps to null and success to false.
     */
    public static Map<String, Object> buildErr(String requestId, ErrorCode errorCode) {
        return build(requestId, Result.fail(errorCode.getCode(), errorCode.getMessage()));
    }

    public static Map<String, Object> buildErr(String requestId, GaiErrorCode errorCode) {
        return buildErr(requestId, GaiExceptionUtil.buildErr(errorCode));
    }
}
