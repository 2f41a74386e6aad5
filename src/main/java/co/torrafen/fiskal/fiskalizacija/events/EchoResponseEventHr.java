/*
 * Echo outcome on the Hr side: a success flag, or a failure carrying the RetrofitError that ended
 * the call.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import retrofit.RetrofitError;

public class EchoResponseEventHr extends EchoResponseEvent {

    public EchoResponseEventHr(boolean success) {
        super(success);
    }

    public EchoResponseEventHr(RetrofitError error) {
        super(false, error);
    }
}
