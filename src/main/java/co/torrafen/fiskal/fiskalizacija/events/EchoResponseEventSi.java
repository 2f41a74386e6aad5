package co.torrafen.fiskal.fiskalizacija.events;

/**
 * Echo result from the FURS endpoint: success when the echo came back, or the exception that ended
 * the call.
 */
public class EchoResponseEventSi extends EchoResponseEvent {

    public EchoResponseEventSi(boolean success) {
        super(success);
    }

    public EchoResponseEventSi(Exception exception) {
        super(false, exception);
    }
}
