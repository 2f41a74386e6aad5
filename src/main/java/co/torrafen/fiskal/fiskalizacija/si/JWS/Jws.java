package co.torrafen.fiskal.fiskalizacija.si.JWS;

/**
 * A compact JWS as it travels in the request and reply bodies: {"token": "header.payload.signature"}.
 */
public class Jws {

    private final String token;

    public Jws(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
