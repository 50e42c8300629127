/*
 * Outcome of an LLM call: either success with data, or failure with an error code and message. A
 * failed result has success false and null data, and a successful one has a null code and message.
 */
package kd.ai.gai.core.engine;

public class Result {
    private boolean success;
    private String errCode;
    private String errMsg;
    private Object data;

    public static Result success(Object data) {
        Result result = new Result();
        result.success = true;
        result.data = data;
        return result;
    }

    public static Result fail(String errCode, String errMsg) {
        Result result = new Result();
        result.errCode = errCode;
        result.errMsg = errMsg;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Object getData() {
        return data;
    }
}
