/*
 * Carries the outcome of an echo request, a success flag plus an optional exception; the
 * one-argument constructor leaves the exception null.
 */
package co.torrafen.fiskal.fiskalizacija.events;

public class EchoResponseEvent {
    private final boolean success;
    private final Exception exception;

    public EchoResponseEvent(boolean success){
        this(success, null);
    }

    public EchoResponseEvent(boolean success, Exception exception){
        this.success = success;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getException() {
        return exception;
    }
}
