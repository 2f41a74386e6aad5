/*
 * Combines several SQL-backed sub-reports into one document with a shared title header and a date
 * footer. Callers add sub-reports, then runSubReports loads them all in parallel, one thread each,
 * and blocks until each has finished before marking the report loaded. createLines concatenates
 * this report's header, each sub-report's lines in the order they were added, and the footer.
 * toHtml encodes that list only after loaded has been set.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DnevniReport extends ReportBase{

	
	

	/**
	 * Insertion order is the print order in createLines, and runSubReports sizes its latch from
	 * this list when called, so sub-reports must be added before that call.
	 */
	List<ReportSql> subReports;

	/**
	 * Written by whichever thread runs runSubReports and read by toHtml callers, which is why both
	 * accessors are synchronized.
	 */
	private boolean loaded;

	public String reportTitle;

	public DnevniReport(Resources resources, FiskalPreferences preferences, String header, String title) {
		super(resources,preferences,header);
		subReports = new LinkedList<ReportSql>();
		reportTitle = title;
	}
	
	@Override
	public String getCaption() {
		return reportTitle;
	}



	public void addSubReport(ReportSql report) {
		subReports.add( report);
	}

	
	// loads one sub-report on its own thread and signals the latch when done
	class SubReportRunner implements Runnable{

		private final CountDownLatch latch;
		private ReportSql subReport;

		SubReportRunner(CountDownLatch latch, ReportSql subReport){
			this.latch = latch;
			this.subReport = subReport;
		}
		
		@Override
		public void run() {
			Log.v("FiskalPhone", "Starting subreport "+subReport.toString());
			try {
				subReport.load();
			} finally {
				// Counted down only after load() returns or throws, so await releases only once
				// this sub-report has finished.
				latch.countDown();
			}
		}

	}
	/**
	 * Blocks the calling thread until every sub-report finishes; with no sub-reports the latch
	 * starts at zero and await returns at once. loaded stays false during the run so toHtml
	 * rejects a half-loaded report.
	 */
	public void runSubReports() {
		setLoaded(false);
        CountDownLatch doneSignal = new CountDownLatch(subReports.size());
		for(ReportSql subReport:subReports){
			Thread t = new Thread(new SubReportRunner(doneSignal,subReport));
			t.start();
			
		}
		try {
			doneSignal.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        setLoaded(true);
	}

	@Override
	public List<ReportLineBase> createLines() {
        List<ReportLineBase> lines = new LinkedList<ReportLineBase>();

        // The header flag comes from the key_pdv_je_u_sustavu preference, which defaults to false.
        List<ReportLineBase> header = buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));
        if(header!=null)
            lines.addAll(header);
		
		for(ReportBase report:subReports){
			lines.addAll(report.createLines());
		}
		
		List<ReportLineBase> footer = buildFooter(System.currentTimeMillis());
		if(footer != null)
			lines.addAll(footer);
		
		return lines;
	}
	
	@Override
	protected List<ReportLineBase> buildHeader(boolean refund) {
        List<ReportLineBase> header = new LinkedList<ReportLineBase>();
        header.addAll(super.buildHeader(refund));
		// The title is centred across 32 characters in h1 style, below whatever the base header
		// produced.
		ReportDataLine hdrLine = new ReportDataLine(new ReportLineItem(title,32,Alignement.center,Style.h1));
		header.add(hdrLine);
		return header;
	}

	@Override
	protected List<ReportLineBase> buildFooter(long dateMs) {
		List<ReportLineBase> footer = new LinkedList<ReportLineBase>();
		final DateFormat dformat = FiskalApplicationBase.mCountry.getDateTimeFormat(); 
		
		footer.add(new ReportLineCrta('-'));
		String oznakaPp = preferences.getString(R.string.key_oznaka_pp, R.string.default_oznaka_pp);
		// The date is taken at build time and formatted with the country's date-time format,
		// beside the oznaka_pp preference right-aligned in 12 characters.
		ReportLineItem date = new ReportLineItem(dformat.format(System.currentTimeMillis()), 20, Alignement.left, Style.italic);
		ReportLineItem subject = new ReportLineItem(oznakaPp, 12, Alignement.right, Style.italic);
		ReportDataLine footerLine = new ReportDataLine(date,subject);
		footer.add(footerLine);
	
		return footer;
	}

	private synchronized void setLoaded(boolean loaded) {
		this.loaded = loaded; 
	}
	public synchronized boolean isLoaded(){
		return loaded;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public List<String> toHtml(int maxChars) throws FiskalException {
		// Refuses to encode until runSubReports has completed, since sub-report rows may still be
		// filling.
		if(!isLoaded())
			throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errIzvjestaj_nije_ucitan_));
		HtmlEncoder encoder = new HtmlEncoder(maxChars);
		return encoder.encodeReport( createLines());
	}
	
}
