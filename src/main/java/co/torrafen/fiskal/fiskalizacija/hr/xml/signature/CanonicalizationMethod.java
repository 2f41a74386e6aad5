package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Written as XMLDSig's canonical form writes it, an empty element with the Algorithm attribute,
 * since it is part of what is signed.
 */
class CanonicalizationMethod extends BaseXml {

    private final String algorithm;

    CanonicalizationMethod() {
        this.algorithm = "http://www.w3.org/2001/10/xml-exc-c14n#";
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<CanonicalizationMethod Algorithm=\"%s\"></CanonicalizationMethod>", algorithm));
    }
}
