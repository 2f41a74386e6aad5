/*
 * Carries the outcome of submitting a PrijavePp record. isSuccess depends only on whether an
 * exception is present, so the first constructor always yields success and the second always
 * yields failure with confirmed false. In the hr code, confirmed is true when the submitted
 * record's oznakaZatvaranja equals PoslovniProstor.OZNAKA_ZATVARANJA.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;

public class PrijavaPoslovnogProstoraResponseEvent {

    private final PrijavePp registration;
    private final Exception exception;
    private boolean confirmed;

    public PrijavaPoslovnogProstoraResponseEvent(PrijavePp registration, boolean confirmed) {
        this.confirmed = confirmed;
        exception = null;
        this.registration = registration;
    }

    public PrijavaPoslovnogProstoraResponseEvent(PrijavePp registration, Exception exception) {
        confirmed = false;
        this.exception = exception;
        this.registration = registration;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
