package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.Racuni;

/**
 * Posted after a receipt's reply was handled; the exception is null when a JIR came back.
 */
public class FiskalizacijaResponseEventHr {
    private final Racuni racun;
    private final Exception exception;

    public FiskalizacijaResponseEventHr(Racuni racun, Exception exception) {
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
