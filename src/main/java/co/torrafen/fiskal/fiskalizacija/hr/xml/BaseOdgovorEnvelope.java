package co.torrafen.fiskal.fiskalizacija.hr.xml;

/**
 * SOAP envelope of a CIS reply; the error handler reads the errors through getOdgovor.
 */
public abstract class BaseOdgovorEnvelope {

    public abstract BaseOdgovor getOdgovor();
}
