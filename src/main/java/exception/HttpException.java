/*
 * Exception for a failed request that keeps an error category next to the message and cause;
 * getDescription returns the message given at construction.
 */
package exception;

/**
 * A failed forum request. The type decides the message shown (CommonUtils.getErrorMessage); the
 * description tells what happened, e.g. the status line or the I/O error.
 */
public class HttpException extends Exception {

    public enum ErrorType {
        HTTP_404, HTTP_STATUS, HTTP_FAILED, PARSE_FAILED
    }

    /**
     * Fixed at construction; callers branch on it.
     */
    private final ErrorType errorType;

    public HttpException(ErrorType errorType, String description, Throwable cause) {
        super(description, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return getMessage();
    }
}
