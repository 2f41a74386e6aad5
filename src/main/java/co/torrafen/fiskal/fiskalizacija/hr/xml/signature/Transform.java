package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Written as XMLDSig's canonical form writes it, an empty element with the Algorithm attribute,
 * since it is part of what is signed.
 */
class Transform extends BaseXml {

    private final String algorithm;

    Transform(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<Transform Algorithm=\"%s\"></Transform>", algorithm));
    }
}
