// Stand-in for the platform's business exception.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
