package co.torrafen.fiskal.reports;

/**
 * Line holding the data of a QR code; the encoder decides how the code is drawn.
 */
public class ReportLineQR extends ReportLineBase {

    private final String data;

    public ReportLineQR(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
