/*
 * Base for signed request documents. writeXml emits a root element named after the runtime class,
 * with the f73 namespace and an Id attribute, then the header, the subclass content and the
 * signature, in that order. sign builds the signature in three steps: a SHA-1 digest of the
 * element as currently serialized, a signature over the SignedInfo holding that digest, then key
 * info from the certificate. The signature is attached only after all three steps succeed, and
 * later writeXml calls include it.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import android.util.Base64;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.KeyInfo;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.Signature;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.SignedInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class BaseZahtjev extends BaseXml {

    private static final String DIGEST_ALGORYTHM = "SHA-1";
    private static final String CHARSET = "UTF-8";

    @Attribute(name = "Id")
    private String id;

    @Element(name = "Zaglavlje")
    private Zaglavlje zaglavlje;

    @Element(name = "Signature")
    private Signature signature;

    public BaseZahtjev(Zaglavlje zaglavlje) {
        super(NAMESPACE);
        // The simple class name serves as root element name, Id attribute and the #Id reference in
        // SignedInfo, so all three match.
        this.id = this.getClass().getSimpleName();
        // Null here means the first serialization in sign writes no Signature element, since
        // writeElement skips null children.
        this.signature = null;
        this.zaglavlje = zaglavlje;
    }

    protected abstract void writeContent(StringBuilder sb) throws IOException;

    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:%s xmlns:%s=\"%s\" Id=\"%s\">",
                NAMESPACE_PREFIX,
                this.getClass().getSimpleName(),
                NAMESPACE_PREFIX,
                NAMESPACE,
                id));
        writeElement(zaglavlje, sb);
        writeContent(sb);
        writeElement(signature, sb);
        sb.append(String.format("</%s:%s>",
                NAMESPACE_PREFIX,
                this.getClass().getSimpleName()));
    }

    /**
     * A failure in any step is wrapped in FiskalException and leaves this.signature as it was.
     * Returns this so calls can be chained.
     */
    public BaseZahtjev sign(FiskalCertificate certificate) throws FiskalException {
        Signature signature = new Signature();
        try {
            StringBuilder sb = new StringBuilder();
            this.writeXml(sb);
            // A SHA-1 digest is 20 bytes, or 28 Base64 characters; Android's DEFAULT flag appends
            // a newline, which trim removes before the value goes into SignedInfo.
            String digestValue = getDigestValue(sb.toString()).trim();
            signature.setSignedInfo(new SignedInfo(digestValue, "#" + id));
        } catch (Exception e) {
            throw new FiskalException(e);
        }

        try {
            StringBuilder sb = new StringBuilder();
            // The signed text is the SignedInfo XML, which already holds the digest, so this step
            // must follow the digest step.
            signature.getSignedInfo().writeXml(sb);
            String signatureValue = getSignatureValue(certificate, sb.toString());
            signature.setSignatureValue(signatureValue);
        } catch (Exception e) {
            throw new FiskalException(e);
        }

        try {
            // Base64 of the certificate's encoded bytes, decoded back to a string for the KeyInfo
            // element.
            String x509Data = new String(Base64.encode(certificate
                    .getCertificate().getEncoded(), Base64.DEFAULT), CHARSET);
            String x509IssuerName = certificate.getCertificate()
                    .getIssuerDN().getName();
            String x509SerialNumber = ""
                    + certificate.getCertificate().getSerialNumber()
                    .intValue();
            signature.setKeyInfo(new KeyInfo(x509Data, x509IssuerName,
                    x509SerialNumber));
        } catch (Exception e) {
            throw new FiskalException(e);
        }

        // Assigned last, so the digest above covered the document without this signature.
        this.signature = signature;

        return this;
    }

    /**
     * Hashes the UTF-8 bytes of xml and returns the digest Base64-encoded with the DEFAULT flags.
     */
    private String getDigestValue(String xml)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest
                .getInstance(DIGEST_ALGORYTHM);
        byte[] digest = Base64.encode(
                messageDigest.digest(xml.getBytes(CHARSET)), Base64.DEFAULT);
        return new String(digest, CHARSET);
    }

    /**
     * Returns Base64 of whatever certificate.sign2 yields for the UTF-8 bytes of xml.
     */
    private String getSignatureValue(FiskalCertificate certificate, String xml)
            throws UnsupportedEncodingException, SignatureException,
            InvalidKeyException, FiskalCertificate.FiskalCertificateException {
        byte[] signature = Base64.encode(
                certificate.sign2(xml.getBytes(CHARSET)), Base64.DEFAULT);
        return new String(signature, CHARSET);
    }
}
