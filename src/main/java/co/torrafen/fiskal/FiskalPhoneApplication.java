package co.torrafen.fiskal;

/**
 * The application class the manifest names.
 */
public class FiskalPhoneApplication extends FiskalApplicationBase {
}
