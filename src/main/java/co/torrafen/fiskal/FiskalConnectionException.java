package co.torrafen.fiskal;

/**
 * The server answered with another status than 200.
 */
public class FiskalConnectionException extends Exception {

    public FiskalConnectionException(String message) {
        super(message);
    }
}
