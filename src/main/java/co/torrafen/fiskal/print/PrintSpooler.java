/*
 * Runs queued print jobs in the background and removes each job and its spool file once printed.
 * An intent naming a job prints only that job. An intent with only a driver id selects every job
 * whose printer uses that driver: it prints them when the driver is Google Cloud and deletes them
 * otherwise. printajJob reads the spool file into lines and sends them to a PrinterDevice built
 * for the job's printer. Failures become a notification plus a toast posted through mHandler.
 */
package co.torrafen.fiskal.print;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.service.BaseIntentService;
import co.torrafen.fiskal.util.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Klasa koja obavlja spooler za slanje ispisa u thermal printere i printere oblaka.
 */
public class PrintSpooler extends BaseIntentService {
	public static String EXTRA_ID_JOB =  "ID_JOB";
	public static String EXTRA_ID_DRIVER =  "ID_DRIVER";
	public static String EXTRA_DELAY_SEC = "DELAY_SEC";
	private Handler mHandler;
	/**
	 * Static, so jobs from all PrintSpooler instances run one at a time, beyond the per-instance
	 * synchronized on onHandleIntent.
	 */
	static Object lock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created in onCreate on the main thread, so toasts posted to it show there and not on the
		// worker thread.
		mHandler = new Handler();
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		// Both ids default to -1. A job id of -1 selects the driver branch, and a driver id of -1
		// is passed to the query as the text -1.
		int idDriver = intent.getIntExtra(EXTRA_ID_DRIVER, -1);
		long idJob = intent.getLongExtra(EXTRA_ID_JOB, -1);
		int delaySec = intent.getIntExtra(EXTRA_DELAY_SEC, 0);

		FiskalApplicationBase application = (FiskalApplicationBase) getApplication();
		DaoSession daoSession = application.getDaoSession();

		NotificationManager nm = (NotificationManager) getSystemService(FiskalApplicationBase.NOTIFICATION_SERVICE);
		// Clears notification id 2 before any job runs.
		nm.cancel(2);

		synchronized(lock) {
			if ( idJob != -1 ){
				// printam specificni job
				PrintJobs job = daoSession.getPrintJobsDao().load(idJob);
				if ( job != null ){
					printajJob(daoSession, job);
				}
			} else {
				// saljem sve s cekanja na printeru za koji vrijedi driver
				List<PrintJobs> jobovi = daoSession.getPrintJobsDao().queryRaw("Where " + PrintJobsDao.Properties.IdPrinteri.columnName + " IN (SELECT " + PrinteriDao.Properties.Id.columnName
						+ " FROM " + PrinteriDao.TABLENAME + " WHERE " + PrinteriDao.Properties.Driver.columnName + "=?)",
						new String[] { "" + idDriver }); 
				// Only Google Cloud jobs are printed in this branch; matching jobs for every other
				// driver are deleted along with their files.
				if ( idDriver == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId() ){
					for(PrintJobs job: jobovi){
						
						printajJob(daoSession, job);
					}
				} else {
					for(PrintJobs job: jobovi){
						Log.v("FiskalPhone", "Brišem print job " + job.getDescription());
						PrintSpooler.brisiPrintJob(job.getId(), daoSession);
					}
				}
			}
		}
	}

	private void printajJob(DaoSession daoSession, PrintJobs job) {
		File file = new File(job.getFilePath());
		Printeri printer = job.getPrinteri();
		// A missing spool file deletes the job row. A job whose printer is null stays queued
		// untouched.
		if (  file.exists() ) {
			if ( printer != null ){
				PrinterDevice conn = null;
				try {
					List<String> printLines = getReportLines(job.getFilePath());
					
					// The job is deleted only after printing returns, so a failure while reading,
					// connecting or printing leaves it queued.
					conn = PrinterDevice.createDevice(this, printer);
					
					// print
					conn.printWithPrefix(job.getPrefix(), printLines, 1, printer.getEndLines());
					
					// printanje uspjesno, makni print job
					PrintSpooler.brisiPrintJob(job.getId(), daoSession);
				} catch (Exception e) {
					// conn is still null if the failure came before createDevice returned.
					PrintJobFinishedHandler.showNotification(getApplicationContext(), e, conn, 
							job.getId());
					Common.showError(null, e);
					mHandler.post(new DisplayToast(e.getMessage()));
				}
			}
		} else {
			// nema file-a za printanje
			job.delete();				
		}
	}

	/**
	 * Does nothing when the id no longer loads; otherwise deletes the spool file, if present, and
	 * then the row.
	 */
	public static void brisiPrintJob(long idPrintJob, DaoSession daoSession){
		// makni red s cekanja
		PrintJobs job = daoSession.getPrintJobsDao().load(idPrintJob);
		if ( job != null ){
			File file = new File(job.getFilePath());
			// delete file ako postoji
			if ( file.exists() ){
				file.delete();
			}
			
			job.delete();
		}
	}

	/**
	 * Reads the whole file as UTF-8 lines, each with its line end. If reading throws, the streams are left open.
	 */
	private List<String> getReportLines(String fileName) throws IOException {
		List<String> lines = new LinkedList<String>();

		// continue printing saved reports
		FileInputStream fis = new FileInputStream(fileName);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		BufferedReader buf = new BufferedReader(reader);
		// each line keeps the encoder's line end, which the drivers print as it is
		StringBuilder line = new StringBuilder();
		int c;
		// Reads one char at a time so each line keeps its terminator. For example, A\r\nB yields
		// A\r\n and B, and an empty file yields an empty list.
		while ((c = buf.read()) != -1) {
			line.append((char) c);
			if (c == '\n') {
				Log.v("FiskalPhone", "spool line length=" + line.length() + ":" + line);
				lines.add(line.toString());
				line.setLength(0);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		
		// close resources
		buf.close();
		reader.close();
		fis.close();
		
		return lines;
	}

    /**
     * Shows its message as a short toast when run on mHandler's thread.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run(){
            Toast.makeText(PrintSpooler.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
