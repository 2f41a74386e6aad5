package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.Racuni;

/**
 * Posted after a receipt's reply was handled; the exception is null when an EOR came back.
 */
public class FiskalizacijaResponseEventSi {
    private final Racuni racun;
    private final Exception exception;

    public FiskalizacijaResponseEventSi(Racuni racun, Exception exception) {
        this.racun = racun;
        this.exception = exception;
    }
}
