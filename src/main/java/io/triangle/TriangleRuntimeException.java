package io.triangle;

/**
 * An error of the library, with a message for the user and the error that caused it.
 */
public class TriangleRuntimeException extends RuntimeException {

    /**
     * Unchecked, so it can pass through methods that declare no exceptions.
     */
    public TriangleRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
