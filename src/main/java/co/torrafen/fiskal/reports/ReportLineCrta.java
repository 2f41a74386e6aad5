package co.torrafen.fiskal.reports;

/**
 * Separator line: the character repeated over the whole line width.
 */
public class ReportLineCrta extends ReportLineBase {

    private final char c;

    public ReportLineCrta(char c) {
        this.c = c;
    }

    public char getChar() {
        return c;
    }
}
