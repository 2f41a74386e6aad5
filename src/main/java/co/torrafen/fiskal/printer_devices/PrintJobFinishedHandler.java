/*
 * Handles the message a print job sends when it finishes. An error message (WHAT_ERROR, with the
 * exception in obj) spools the report as a stored print job in the uploads directory. Unless the
 * printer uses the Google Cloud driver, it then shows a failure notification whose action retries
 * that job through PrintSpooler. Any other message counts as success. A receipt report gets a
 * KopijeRacuna row dated with the report's date, a Google Cloud printer gets a success
 * notification, and PrintSpooler is started for the printer's driver.
 */
package co.torrafen.fiskal.printer_devices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.KopijeRacuna;
import co.torrafen.fiskal.dao.KopijeRacunaDao;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.print.PrintSpooler;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;
import co.torrafen.fiskal.util.Common;

import java.io.File;

import com.crash.report.ErrorReporter;

/**
 * Built with the no-argument Handler constructor, so its messages run on the looper of the thread
 * that constructs it.
 */
public class PrintJobFinishedHandler extends Handler {

    private PrinterDevice printer;
    ReportBase report;
    private Context context;
    private DaoSession daoSession;

    public PrintJobFinishedHandler(Context context, DaoSession daoSession, PrinterDevice printer, ReportBase report) {
        this.printer = printer;
        this.report = report;
        this.context = context;
        this.daoSession = daoSession;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The cast happens before what is checked, so obj must be null or an Exception on every
        // message. On success it is null, which showNotification turns into the success text.
        Exception result = (Exception) msg.obj;

        if (msg.what == PrinterDevice.WHAT_ERROR) {
            try {
                // create a job
                File dirname = Common.getUploadsDir(context);
                Long jobId = printer.spoolReport(dirname,
                        daoSession.getPrintJobsDao(), report);
                // Printers on the Google Cloud driver are spooled but get no failure notification.
                if (printer.getDriver() != Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId())
                    showNotification(context, result, printer, jobId);
            } catch (Exception e) {
                // Errors while spooling or notifying are printed and logged, not rethrown from the
                // handler.
                e.printStackTrace();
                ErrorReporter.logException(e);
            }
        } else {
            // Only receipt reports record a copy; other reports skip straight to the notification
            // check.
            if (report instanceof RacunReport) {
                Racuni racun = ((RacunReport) report).getRacun();
                KopijeRacunaDao k = daoSession.getKopijeRacunaDao();
                KopijeRacuna kopija = new KopijeRacuna();
                kopija.setDatum(((RacunReport) report).getDate());
                kopija.setIdRacuna(racun.getId());
                k.insert(kopija);
            }
            if (printer.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId())
                showNotification(context, result, printer, (Long) null);

            // Started after every success, carrying the driver id of the printer that just
            // finished.
            Intent intent = new Intent(context, PrintSpooler.class);
            intent.putExtra(PrintSpooler.EXTRA_ID_DRIVER, printer.getDriver());
            context.startService(intent);
        }
    }

    // send notification
    public static void showNotification(Context context, Exception result, PrinterDevice printer, Long jobId) {
        // A null result selects the success text and an intent that opens BlagajnaActivity in this
        // package. Otherwise the exception message becomes the subtext, and tapping the
        // notification sends jobId to PrintSpooler.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null printer falls back to the localized "unknown printer" name.
        String printerName = (printer != null ? printer.getNaziv()
                : context.getString(R.string.PrintJobFinishedHandler_nepoznati_pisac_notification));

        String messageText;
        String contentText;
        PendingIntent intent;

        if (result == null) {
            messageText = context.getString(R.string.PrintJobFinishedHandler_ispisUspjesnoDovrsen_message_notification);
            contentText = "";
            Intent viewIntent = new Intent();
            String packageName = context.getPackageName();
            ComponentName comp = new ComponentName(packageName, packageName + ".BlagajnaActivity");
            viewIntent.setComponent(comp);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a
            // tap carries the newest extras, for example the latest jobId.
            intent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            messageText = context.getString(R.string.PrintJobFinishedHandler_ispisNeuspjesan_message_notification);
            contentText = result.getMessage();
            Intent retryIntent = new Intent(context, PrintSpooler.class);
            retryIntent.putExtra(PrintSpooler.EXTRA_ID_JOB, jobId);
            intent = PendingIntent.getService(context, 0, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Notification mNotification = new NotificationCompat.Builder(context.getApplicationContext())
                .setSmallIcon(R.drawable.ic_stat_printer).setContentTitle(printerName).setContentText(messageText)
                .setSubText(contentText).setAutoCancel(true).setContentIntent(intent).build();
        // The fixed id 2 makes each notification replace the previous one instead of stacking.
        mNotificationManager.notify(2, mNotification);

    }
}
