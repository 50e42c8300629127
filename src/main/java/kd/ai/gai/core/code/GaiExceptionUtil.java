/*
 * Converts a GaiErrorCode into the platform ErrorCode with the same code and message.
 */
package kd.ai.gai.core.code;

import kd.bos.exception.ErrorCode;

public class GaiExceptionUtil {
    public static ErrorCode buildErr(GaiErrorCode errorCode) {
        return new ErrorCode(errorCode.getCode(), errorCode.getMessage());
    }
}
