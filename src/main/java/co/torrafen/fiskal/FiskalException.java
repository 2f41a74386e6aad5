package co.torrafen.fiskal;

/**
 * A fiscalization, printing or payment step failed; the message is shown to the user.
 */
public class FiskalException extends Exception {

    public FiskalException(String message) {
        super(message);
    }

    public FiskalException(Throwable cause) {
        super(cause);
    }

    public FiskalException(String message, Throwable cause) {
        super(message, cause);
    }
}
