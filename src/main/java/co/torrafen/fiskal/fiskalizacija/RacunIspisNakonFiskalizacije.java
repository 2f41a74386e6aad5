/*
 * Delivers a fiscalized bill to the destination the caller picks. dispatchRacun builds one
 * RacunReport from the bill and the preferences and hands it to the SMS, email or print path
 * chosen by the destination. After that switch it prints the same report on a second printer
 * whenever one is configured, so that printout happens even when the chosen path failed softly or
 * printed nothing. FiskalException and LicencaException raised on any path are shown to the user
 * through Common.showError and are not rethrown. The preferences instance is fetched once in the
 * constructor and read again on each dispatch.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.util.Common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RacunIspisNakonFiskalizacije {
    /**
     * PITAJ_SVAKI_PUT has no case in dispatchRacun's switch, so for it only the second-printer
     * step runs.
     */
    public static enum RacunOdrediste {
        PITAJ_SVAKI_PUT,
        PRINTER1,
        EMAIL,
        SMS
    }

    private final DaoSession daoSession;
    private final Racuni racuni;
    private final Context context;
    private final FiskalPreferences preferences;

    public RacunIspisNakonFiskalizacije(Context context, DaoSession daoSession, Racuni racuni) {
        this.context = context;
        this.daoSession = daoSession;
        this.racuni = racuni;
        preferences = FiskalPreferences.getInstance(context);
    }

    /**
     * defaultPrinter is a Printeri row id written as decimal text. Null means it is read from
     * preferences, and an empty value means no printer is set.
     */
    public void dispatchRacun(RacunOdrediste odrediste, String defaultPrinter) {
        try {
            RacunReport racunReport = new RacunReport(context.getResources(), preferences, racuni);

            switch (odrediste) {
                case SMS:
                    sendSms(racunReport);
                    break;
                case EMAIL:
                    sendEmail(racunReport);
                    break;
                case PRINTER1:
                    // Only null triggers the preference lookup. An empty string passed in skips it
                    // and goes straight to the toast below.
                    if (defaultPrinter==null)
                        defaultPrinter = preferences.getString(R.string.key_default_printer_racuna, null);
                    if (TextUtils.isEmpty(defaultPrinter)){
                        Toast.makeText(context, context.getString(R.string.Fiskalizacija_nijePodesenPisac_toast), Toast.LENGTH_SHORT).show();
                        // This break leaves only the switch, so the second printer still prints
                        // after the toast.
                        break;
                    }
                    // Without an Npu on the bill, the count is the broj kopija preference parsed
                    // as an int, defaulting to "1". With one, it is that Npu's own count. A
                    // preference that isn't numeric throws NumberFormatException, which neither
                    // catch below handles.
                    int brojKopija=1;
                    if (racuni.getNpu()==null){
                        brojKopija = Integer.parseInt(preferences.getString(R.string.key_broj_kopija, "1"));
                    }else{
                        brojKopija=racuni.getNpu().getBrojKopija();
                    }
                    printReport(racunReport, defaultPrinter, brojKopija);
                    break;
            }

            // the second printer always gets one copy, regardless of the destination
            String defaultPrinter2 = preferences.getString(R.string.key_default_printer_racuna2, null);
            if (!TextUtils.isEmpty(defaultPrinter2)) {
                printReport(racunReport, defaultPrinter2, 1);
            }
        } catch (FiskalException e) {
            Common.showError(context, e);
        } catch (LicencaException e) {
            Common.showError(context, e);
        }
    }

    /**
     * Returns once the messaging app is opened with the report's SMS text prefilled, and the user
     * sends the message from there. A device without an SMS app fails before any intent is built.
     */
    private void sendSms(RacunReport racunReport) throws FiskalException {
        if (!Common.hasSmsApp(context))
            throw new FiskalException(context.getString(R.string.errOvaj_uredaj_nema_mogucnost_slanja_sms_poruka));

        String body=racunReport.buildSmsText();
        try {
            Intent sms_intent = new Intent(Intent.ACTION_VIEW);
            sms_intent.putExtra("sms_body", body);
            sms_intent.setType("vnd.android-dir/mms-sms");
            // the certificate, and so this dispatch, runs on the application's context
            sms_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sms_intent);
        } catch (android.content.ActivityNotFoundException ex) {
            throw new FiskalException(ex);
        } catch (IllegalStateException e) {
            Common.showError(context, e);
        }
    }

    /**
     * Renders the report lines to HTML at width 80 and writes them to a temporary .html file in
     * the cache folder, then offers that file through ACTION_SEND. The subject comes from a
     * preference and is empty if unset. A recipient is filled in only when the bill's partner has
     * a non-empty email.
     */
    private void sendEmail(RacunReport racunReport) throws FiskalException {
        List<String> racunTextList = new HtmlEncoder(80).encodeReport(racunReport.createLines());

        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, preferences.getString(R.string.RacunActivity_racun_subject, ""));

        if (racuni.getPartneri() != null && !TextUtils.isEmpty(racuni.getPartneri().getEmail())) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{racuni.getPartneri().getEmail()});
        }

        try {
            // createTempFile inserts a unique part between prefix and suffix, so repeated sends
            // never overwrite an earlier attachment.
            File attachmentFile = File.createTempFile(context.getString(R.string.RacunActivity_racun_attachment_prefix), ".html", Common.getCacheFolder(context));
            FileWriter out = new FileWriter(attachmentFile);
            for (String s : racunTextList) {
                out.append(s);
            }
            // The writer is closed before the intent starts so the whole HTML is on disk when the
            // receiving app reads the file.
            out.close();

            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachmentFile));
            emailIntent.setType("text/html");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (IOException e) {
            throw new FiskalException(e);
        }
    }

    /**
     * Loads the Printeri row whose id is printerId parsed as a long, and a non-numeric id throws
     * NumberFormatException. createDevice picks the device for that row. printAsync returns before
     * printing ends, and PrintJobFinishedHandler receives the outcome. PrinterException is wrapped
     * in FiskalException and LicencaException is rethrown unchanged.
     */
    protected void printReport(RacunReport racunReport, String printerId, int brojKopija) throws FiskalException, LicencaException {
        try {
            long printerIdLong = Long.parseLong(printerId);
            Printeri printer = daoSession.getPrinteriDao().load(printerIdLong);

            PrinterDevice device = PrinterDevice.createDevice(context, printer);
            device.printAsync(racunReport, brojKopija, new PrintJobFinishedHandler(context, daoSession, device, racunReport));
        } catch (PrinterDevice.PrinterException e) {
            throw new FiskalException(e);
        } catch (LicencaException e) {
            throw e;
        }
    }

}
