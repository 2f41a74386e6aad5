/*
 * Adds the parsed BusinessPremiseResponse for the si variant. The exception constructor leaves it
 * null, so getResponse returns a value only when isSuccess is true.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;

public class PrijavaPoslovnogProstoraResponseEventSi extends PrijavaPoslovnogProstoraResponseEvent {
    private final BusinessPremiseResponse response;

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavePp, BusinessPremiseResponse response, boolean confirmed) {
        super(prijavePp, confirmed);
        this.response = response;
    }

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavePp, Exception exception) {
        super(prijavePp, exception);
        this.response = null;
    }

    public BusinessPremiseResponse getResponse() {
        return response;
    }
}
