/*
 * Adds the parsed PoslovniProstorOdgovor for the hr variant. The exception constructor leaves it
 * null, so getOdgovor returns a value only when isSuccess is true.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovor;

public class PrijavaPoslovnogProstoraResponseEventHr extends PrijavaPoslovnogProstoraResponseEvent {
    private final PoslovniProstorOdgovor odgovor;

    public PrijavaPoslovnogProstoraResponseEventHr(PrijavePp prijavePp, PoslovniProstorOdgovor odgovor, boolean confirmed) {
        super(prijavePp, confirmed);
        this.odgovor = odgovor;
    }

    public PrijavaPoslovnogProstoraResponseEventHr(PrijavePp prijavePp, Exception exception) {
        super(prijavePp, exception);
        this.odgovor = null;
    }

    public PoslovniProstorOdgovor getOdgovor() {
        return odgovor;
    }
}
