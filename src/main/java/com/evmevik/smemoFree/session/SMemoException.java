/*
 * Unchecked exception that tags its message with one of two error kinds: authorization failure or
 * illegal argument.
 */
package com.evmevik.smemoFree.session;

public class SMemoException extends RuntimeException {

    public enum ErrorType {
        AUTHORIZATION_FAILED,
        ILLEGAL_ARGUMENT
    }

    private final ErrorType errorType;

    public SMemoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }
}
