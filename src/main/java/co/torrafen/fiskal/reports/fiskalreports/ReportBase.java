/*
 * Builds the printable header and footer rows shared by reports; subclasses supply the body
 * through createLines and may use or override the two builders. Both builders read free text from
 * preferences, split it into lines, and turn each line into one centred ReportDataLine. The header
 * then adds the formatted tax number. The footer then adds a blank separator, the issue date and
 * time, a software credit and, in the test environment, a warning row.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstraktna klasa za elemente zaglavlja i podnožja
 */
public abstract class ReportBase {

  /**
   * Set by the constructor. getTitle and getCaption both return it here, and subclasses may
   * override getCaption to add more text.
   */
  public String title = "";

  protected FiskalPreferences preferences;
  protected Resources resources;

  public ReportBase(Resources resources, FiskalPreferences preferences, String title) {
    this.preferences = preferences;
    this.resources = resources;
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Naslov izvještaja
   */
  public String getCaption() {
    return title;
  }

  /**
   * Kreira zaglavlje za printer
   *
   * @return Lista redaka za ispis
   */

  protected List<ReportLineBase> buildHeader(boolean isForPos2) {
    List<ReportLineBase> lines = new LinkedList<>();

    // The regex collapses runs of CR/LF, so "A\r\n\r\nB" gives the two rows "A" and "B". split
    // drops trailing empty pieces, but an empty preference still yields one empty row.
    String[] rows = preferences.getString(R.string.key_racun_header, "").split("[\r\n]+");
    for (String txt : rows) {
      // The width equals the trimmed text length, so the item is exactly as wide as its text.
      ReportLineItem item0 = new ReportLineItem(txt.trim(), txt.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
      lines.add(new ReportDataLine(item0));
    }

    String msg = FiskalApplicationBase.getResourceString(R.string.RacunReport_oib) + ": ";
    // The tax number defaults to "?" when the preference is unset. The VAT flag is passed through
    // to the country object's formatter.
    msg += FiskalApplicationBase.mCountry.formatTaxNumber(preferences.getString(R.string.key_oib_poduzetnika, "?"), preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));

    ReportLineItem item0 = new ReportLineItem(msg, msg.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
    lines.add(new ReportDataLine(item0));
    return lines;
  }

  /**
   * Kreira podnožje za printer
   *
   * @param datumVrijemeIzdavanjaRacuna dan izdavanja računa
   * @return Lista redaka za ispis
   */
  protected List<ReportLineBase> buildFooter(long datumVrijemeIzdavanjaRacuna) {
    List<ReportLineBase> lines = new LinkedList<>();

    // The -1 limit keeps empty pieces, unlike the header. Blank lines in the footer text print as
    // empty rows, and each "\r\n" pair adds an extra empty row between its two lines.
    String[] rows = preferences.getString(R.string.key_racun_footer, "").split("[\n\r]", -1);
    for (String txt : rows) {
      ReportLineItem item0 = new ReportLineItem(txt.trim(), txt.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
      lines.add(new ReportDataLine(item0));
    }

    // A separator row built from the space character, placed between the footer text and the date.
    lines.add(new ReportLineCrta(' '));

    // Medium date and time in the country's locale. format receives a long, which
    // DateFormat.format(Object) accepts as epoch milliseconds.
    DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
    String dateString = dateFormat.format(datumVrijemeIzdavanjaRacuna);
    ReportLineItem itemDate = new ReportLineItem(dateString, dateString.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.italic);
    lines.add(new ReportDataLine(itemDate));
    boolean isTestMode = FiskalApplicationBase.mCountry.isTestEnvironment();

    // A fixed width of 32 is used here rather than the text length.
    ReportLineItem item0 = new ReportLineItem(FiskalApplicationBase.getResourceString(R.string.software_by), 32, ReportLineItem.Alignement.center, ReportLineItem.Style.italic);
    lines.add(new ReportDataLine(item0));
    
    //oznaka testnog načina rada
    if (isTestMode) {
      String msg = resources.getString(R.string.RacunReport_test);
      ReportLineItem itemWarnLeft = new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
      ReportLineItem itemWarn = new ReportLineItem(msg, msg.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal).setEnabled(true);
      ReportLineItem itemWarnRight = new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
      // The centred message is flanked by two "***" markers in a single row.
      lines.add(new ReportDataLine(itemWarnLeft, itemWarn, itemWarnRight));
    }

    return lines;
  }

  /**
   * Abstraktna metoda koja mora vratiti sadržaj izvještaja
   *
   * @return sadržaj izvještaja
   */
  public abstract List<ReportLineBase> createLines();
}
