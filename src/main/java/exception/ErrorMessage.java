/*
 * Carries the forum's own error text as an exception message; getErrorMessage returns that same
 * message.
 */
package exception;

/**
 * An error the forum page itself reports, e.g. the text of its alert box.
 */
public class ErrorMessage extends Exception {

    public ErrorMessage(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
