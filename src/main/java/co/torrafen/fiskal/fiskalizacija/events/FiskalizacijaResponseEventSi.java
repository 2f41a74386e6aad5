package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.Racuni;

/**
 * Outcome of sending one receipt to FURS: the exception is null when the EOR was received.
 */
public class FiskalizacijaResponseEventSi {
    private final Racuni racun;
    private final Exception exception;

    public FiskalizacijaResponseEventSi(Racuni racun, Exception exception) {
        this.racun = racun;
        this.exception = exception;
    }

    public Racuni getRacun() {
        return racun;
    }

    public Exception getException() {
        return exception;
    }
}
