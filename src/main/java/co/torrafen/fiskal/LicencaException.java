package co.torrafen.fiskal;

/**
 * The current licence does not allow the action (a printer, for one).
 */
public class LicencaException extends Exception {

    public LicencaException(String message) {
        super(message);
    }
}
