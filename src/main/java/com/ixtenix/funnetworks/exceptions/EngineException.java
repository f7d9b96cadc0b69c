package com.ixtenix.funnetworks.exceptions;

/**
 * An error reported by the game engine. TopExceptionHandler stores it like a crash but lets the
 * app run on.
 */
public class EngineException extends RuntimeException {

    private EngineException(String message) {
        super(message);
    }

    public static EngineException getEngineException(String errorType, String errorString) {
        return new EngineException(errorType + ": " + errorString);
    }
}
