/*
 * Holds one scan's text; null means the scan was cancelled or failed.
 */
package co.torrafen.fiskal.util.zxing;

/**
 * Rezultat skeniranja barkoda.
 */
public class ZxingIntentResult {

    private final String contents;

    ZxingIntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
