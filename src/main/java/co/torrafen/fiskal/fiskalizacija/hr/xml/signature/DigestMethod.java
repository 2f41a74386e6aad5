package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Written as XMLDSig's canonical form writes it, an empty element with the Algorithm attribute,
 * since it is part of what is signed.
 */
class DigestMethod extends BaseXml {

    private final String algorithm;

    DigestMethod() {
        this.algorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<DigestMethod Algorithm=\"%s\"></DigestMethod>", algorithm));
    }
}
