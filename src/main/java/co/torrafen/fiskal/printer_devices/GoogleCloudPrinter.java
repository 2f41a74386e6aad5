/*
 * Sends reports to Google Cloud Print as PDF-encoded lines, authorised by an OAuth2 Credential.
 * printAsync runs on the inherited executor and submits one job per copy. It reports each outcome
 * to the caller's Handler as WHAT_OK or WHAT_ERROR, and each successful receipt copy raises the
 * stored count of issued copies. printWithPrefix is the synchronous path: it submits the given
 * lines copies times and stops at the first unsuccessful response. Both paths go through
 * submitJob.
 */
package co.torrafen.fiskal.printer_devices;

import android.os.Handler;
import android.os.Message;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.print.google_cloud.api.GoogleApiService;
import co.torrafen.fiskal.print.google_cloud.api.SubmitResponse;
import co.torrafen.fiskal.reports.encoders.PdfEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import com.google.api.client.auth.oauth2.Credential;

import java.util.List;
import java.util.concurrent.Executors;

public class GoogleCloudPrinter extends PrinterDevice {

    private Credential credential;

    protected GoogleCloudPrinter(Printeri printer, Credential credential) {
        super(printer, new PdfEncoder(printer.getSirinaZnakova()));
        this.credential = credential;
    }

    @Override
    public void printAsync(final ReportBase report, final int copies, final Handler handler)
    {
        // The executor is created on first use and then reused; being single-threaded, it runs
        // queued reports one after another in submission order.
        if (executor == null) executor = Executors.newSingleThreadExecutor();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The try is inside the loop, so a failed copy reports an error and the loop moves
                // on to the next copy. For example, with copies 3 and the second copy failing, the
                // handler receives OK, ERROR, OK.
                for (int i = 0; i < copies; i++)
                    try {
                        // The report is rendered and encoded again for every copy.
                        List<String> lines = encodeLines(report.createLines());
                        SubmitResponse response = submitJob(report.getCaption(), lines);
                        if (!response.success) {
                            throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errGreska_prilikom_ispisa_na_gcp_) + response.message);
                        } else {
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = PrinterDevice.WHAT_OK;
                                // A null obj is what PrintJobFinishedHandler reads as "no error".
                                msg.obj = null;
                                msg.sendToTarget();
                            }

                            // Uspjesno je izvrsen ispis!
                            if(report instanceof RacunReport) {
                                Racuni racun = ((RacunReport) report).getRacun();
                                racun.setIzdanihKopija(racun.getIzdanihKopija() + 1);
                                racun.update();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = PrinterDevice.WHAT_ERROR;
                            msg.obj = e;
                            msg.sendToTarget();
                        }
                    }
            }
        });
    }

    /**
     * Package-private. It passes this printer, the caption, the lines and the credential to
     * GoogleApiService.SubmitJob and returns its response.
     */
    SubmitResponse submitJob(String Text2Print, List<String> lines) throws Exception
    {
        GoogleApiService.SubmitJob sj = new GoogleApiService.SubmitJob(this, Text2Print, lines, credential);
        return sj.getResponse();
    }

    @Override
    public void printWithPrefix(String Text2Print, List<String> lines, int copies, int feed_n_lines) throws Exception {
        // An unsuccessful response throws and skips the remaining copies; feed_n_lines is not
        // used.
        for (int i = 0; i < copies; i++)
        {
            SubmitResponse response = submitJob(Text2Print, lines);
            if (!response.success) {
                throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errGreska_prilikom_ispisa_na_gcp_) + response.message);
            }
        }
    }
}
