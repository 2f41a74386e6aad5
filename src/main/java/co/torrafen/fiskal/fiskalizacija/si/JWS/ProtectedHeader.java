package co.torrafen.fiskal.fiskalizacija.si.JWS;

/**
 * JWS protected header: the algorithm, and the signing certificate named by subject, issuer and
 * serial number.
 */
public class ProtectedHeader {
    public String alg = "RS256";
    public String subject_name;
    public String issuer_name;
    public long serial;
}
