package co.torrafen.fiskal.reports;

/**
 * One line of a report: a data line, a separator or a QR code; the encoders dispatch on its type.
 */
public abstract class ReportLineBase {
}
