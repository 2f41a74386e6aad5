/*
 * Prints a receipt and a daily report through PrinterDevice for each printer driver kind in the
 * demo café mode. It checks the bytes ReceiptPrinter captures, the cloud print jobs, the copy
 * records and the spooled print jobs. Each test first moves the BC provider, switches to the demo
 * database and enables Bluetooth. print() follows the screens: createDevice, then printAsync with
 * a PrintJobFinishedHandler, then idling until either a service start or a stored print job
 * appears. Further tests cover codepages, the R-2 mark, a printer paired at the start, USB
 * permission, licence refusal in normal mode, and retrying a failed job from its notification.
 */
package co.torrafen.fiskal.print;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.Start;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.fiskalreports.DnevniReport;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;
import co.torrafen.fiskal.util.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.CloudPrintServer;
import standin.ReceiptPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A receipt and a report printed on each printer kind in a demo work mode, as the receipt and
 * report screens print them; the bytes each printer gets are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ReceiptPrinter.Socket.class, ReceiptPrinter.Usb.class, ReceiptPrinter.Clock.class })
public class PrintingTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private FiskalApplicationBase app;
	private DaoSession session;
	private CloudPrintServer cloud;

	@Before
	public void demoWorkMode() {
		// as on Android, BouncyCastle serves the PKCS12 key store of the demo certificate
		Provider bc = Security.getProvider("BC");
		// insertProviderAt does not move a provider that is already installed, so BC is removed
		// first and then inserted at position 2.
		Security.removeProvider("BC");
		Security.insertProviderAt(bc, 2);
		ReceiptPrinter.reset();
		app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
		// The mode preference and the database are both set to the demo café mode. Receipts are
		// then signed with FiskalCertificate.forCurrentMode.
		FiskalApplicationBase.getPreferences().setString(R.string.key_mode, Common.MODE_DEMO_KAFIC);
		app.switchDatabase(Common.MODE_DEMO_KAFIC, new Handler(Looper.getMainLooper()));
		session = app.getDaoSession();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void stopCloud() {
		// Only googleCloud creates a server. Every other test leaves cloud null.
		if (cloud != null)
			cloud.stop();
	}

	private Printeri printer(Common.DriverPrinterTip kind, String address) {
		// Every test printer starts with the CP852 codepage, stored as its ordinal. The insert
		// fills its id.
		Printeri p = new Printeri(null, "Pisac", kind.getDriverId(), address, 32, false, true,
				PrinterDevice.Codepage.CP852.ordinal(), 1, null);
		session.getPrinteriDao().insert(p);
		return p;
	}

	private RacunReport receipt() throws Exception {
		return receipt(null);
	}

	private RacunReport receipt(Long idPartnera) throws Exception {
		// The first tax group of the demo database prices a single coffee at 1250 hundredths. A
		// null partner gives a plain retail receipt.
		PorezneGrupe pdv = session.getPorezneGrupeDao().loadAll().get(0);
		Artikli kava = new Artikli();
		kava.setNaziv("Kava");
		kava.setCijena(1250);
		kava.setIdPorezneGrupe(pdv.getId());
		session.getArtikliDao().insert(kava);
		Narudzbe n = new Narudzbe(null, 100, 1250, 1, 0, "Kava", true, 1L, kava.getId(), pdv.getId(), 0, 0);
		session.getNarudzbeDao().insert(n);
		Racuni r = Common.saveRacun(app, FiskalCertificate.forCurrentMode(app), session, Collections.singletonList(n), 1L, 1L,
				new Date(), idPartnera, 0, 0, "1", false, Common.FormatRacuna.Maloprodajni, null, null, false);
		return new RacunReport(app.getResources(), FiskalApplicationBase.getPreferences(), r);
	}

	private DnevniReport report() {
		// runSubReports fills the report before it is printed.
		DnevniReport report = new DnevniReport(app.getResources(), FiskalApplicationBase.getPreferences(), "Promet", "Promet");
		report.runSubReports();
		return report;
	}

	/** Prints as the screens do and waits for the outcome: the spooler start on success, or the spooled job. */
	private Intent print(Printeri p, ReportBase r) throws Exception {
		PrinterDevice device = PrinterDevice.createDevice(app, p);
		// The device is created and printed to as the screens do it. The loop below reads what
		// happens next.
		device.printAsync(r, 1, new PrintJobFinishedHandler(app, session, device, r));
		// Up to 400 rounds of 50 ms (about 20 seconds). getNextStartedService consumes the start
		// it returns, so each call only sees newer ones. The method returns null when only a
		// spooled print job appeared, which the failure test expects.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent spooler = shadowOf(app).getNextStartedService();
			if (spooler != null || session.getPrintJobsDao().count() > 0)
				return spooler;
			Thread.sleep(50);
		}
		fail("the print job did not finish");
		return null;
	}

	/** The receipt, then the report; each must arrive and the receipt leaves a copy record. */
	private void printsReceiptAndReport(Printeri p) throws Exception {
		Intent spooler = print(p, receipt());
		assertNotNull(spooler);
		assertEquals(p.getDriver(), spooler.getIntExtra(PrintSpooler.EXTRA_ID_DRIVER, -1));
		// Only the receipt leaves a copy record. The report afterwards leaves no spooled job.
		assertEquals(1, session.getKopijeRacunaDao().count());
		assertTrue(ReceiptPrinter.receivedText(), ReceiptPrinter.receivedText().contains("Kava"));

		assertNotNull(print(p, report()));
		assertTrue(ReceiptPrinter.receivedText().contains("Promet"));
		assertEquals(0, session.getPrintJobsDao().count());
	}

	@Test
	public void bluetooth() throws Exception {
		printsReceiptAndReport(printer(Common.DriverPrinterTip.BLUETOOTH, ADDRESS));
	}

	@Test
	public void croatianLettersPrintInTheChosenCodepage() throws Exception {
		// Each pair maps a Codepage enum name to the Java charset used to decode the captured
		// bytes.
		String[][] codepages = { { "CP8859_2", "ISO-8859-2" }, { "CP1250", "windows-1250" } };
		for (String[] codepage : codepages) {
			// The capture is reset and a new printer row inserted each round, so only this
			// codepage's bytes are checked.
			ReceiptPrinter.reset();
			Printeri p = printer(Common.DriverPrinterTip.BLUETOOTH, ADDRESS);
			p.setCodepage(PrinterDevice.Codepage.valueOf(codepage[0]).ordinal());
			DnevniReport report = new DnevniReport(app.getResources(), FiskalApplicationBase.getPreferences(), "ČŠŽčšž", "ČŠŽčšž");
			report.runSubReports();
			assertNotNull(print(p, report));
			assertTrue(codepage[0], new String(ReceiptPrinter.received(), codepage[1]).contains("ČŠŽčšž"));
		}
	}

	@Test
	public void businessPartnersReceiptPrintsWithTheSellersR1R2Mark() throws Exception {
		// as the wizard's entrepreneur page stores it
		FiskalApplicationBase.getPreferences().setString(R.string.key_r1r2, "2");
		// The partner is in the VAT system. With key_r1r2 set to "2", the receipt must carry
		// "R-2".
		Partneri obrt = new Partneri(null, "Obrt Jadran", "OBRT JADRAN", "Riva 2", "Split", "21000", "", 0, true, 0, "",
				true, false, Common.PartnerStatus.UsustavuPDV.ordinal());
		session.getPartneriDao().insert(obrt);
		assertNotNull(print(printer(Common.DriverPrinterTip.BLUETOOTH, ADDRESS), receipt(obrt.getId())));
		assertTrue(ReceiptPrinter.receivedText(), ReceiptPrinter.receivedText().contains("R-2"));
	}

	@Test
	public void printerPairedAtTheStartIsFoundAndWritesWhatItPrints() throws Exception {
		File output = File.createTempFile("printer", ".txt");
		// The printer paired at the start writes what it prints to this file. The refresh stores
		// it and makes it the default receipt printer.
		Start.pairReceiptPrinter(output);
		// the printers list's "Traži pisače"
		Robolectric.buildService(PrinteriRefresh.class).create().get().onHandleIntent(new Intent());
		String id = FiskalApplicationBase.getPreferences().getString(R.string.key_default_printer_racuna, (String) null);
		print(session.getPrinteriDao().load(Long.parseLong(id)), receipt());
		// The file is read as ISO-8859-1, so bytes map one to one to characters.
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1).contains("Kava"));
	}

	@Test
	public void bixolon() throws Exception {
		// The same status query as in BixolonServiceTest, answered with bytes that this driver
		// accepts.
		ReceiptPrinter.answer(new byte[] { 0x1b, 0x4d, 0x49 }, new byte[] { 0x37, (byte) 0x80, 'A', 0x00 });
		printsReceiptAndReport(printer(Common.DriverPrinterTip.BIXOLON, ADDRESS));
	}

	@Test
	public void bixolon2() throws Exception {
		printsReceiptAndReport(printer(Common.DriverPrinterTip.BIXOLON2, ADDRESS));
	}

	@Test
	public void fiskalphone() throws Exception {
		printsReceiptAndReport(printer(Common.DriverPrinterTip.FISKALPHONE, ADDRESS));
	}

	@Test
	public void zebra() throws Exception {
		printsReceiptAndReport(printer(Common.DriverPrinterTip.ZEBRA, ADDRESS));
	}

	@Test
	public void pcl() throws Exception {
		printsReceiptAndReport(printer(Common.DriverPrinterTip.PCL, ADDRESS));
		// each job starts with a printer reset (ESC E)
		assertTrue(ReceiptPrinter.receivedText().startsWith("\u001bE"));
	}

	@Test
	public void usb() throws Exception {
		// The USB printer must be attached before its row is created. Its address stays empty.
		ReceiptPrinter.attachUsb(app);
		printsReceiptAndReport(printer(Common.DriverPrinterTip.USB, ""));
	}

	@Test
	public void usbPrinterPrintsOnceTheUserAllowsIt() throws Exception {
		UsbDevice device = ReceiptPrinter.attachUsb(app);
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// The device starts without permission, so printAsync must wait and nothing is printed
		// yet.
		shadowOf(usb).addOrUpdateUsbDevice(device, false);
		Printeri p = printer(Common.DriverPrinterTip.USB, "");
		RacunReport r = receipt();
		PrinterDevice.createDevice(app, p).printAsync(r, 1, new Handler(Looper.getMainLooper()));
		assertEquals("", ReceiptPrinter.receivedText());

		// the system's answer to the permission request
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
		// The broadcast is limited to the app's package and reports the grant. Printing then goes
		// ahead, checked for up to 100 rounds of 50 ms.
		app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").setPackage(app.getPackageName())
				.putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		for (int i = 0; i < 100 && !ReceiptPrinter.receivedText().contains("Kava"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(ReceiptPrinter.receivedText().contains("Kava"));
	}

	@Test
	public void googleCloud() throws Exception {
		cloud = new CloudPrintServer(443, "printer-1", "Ured");
		// The cloud driver sends jobs with this access token to the server, which reports
		// "printer-1".
		FiskalApplicationBase.getPreferences().setString(R.string.key_access_token, "ya29.test");
		Printeri p = printer(Common.DriverPrinterTip.GOOGLE_CLOUD, "printer-1");

		assertNotNull(print(p, receipt()));
		assertNotNull(print(p, report()));

		List<Map<String, Object>> jobs = cloud.getJobs();
		assertEquals(2, jobs.size());
		// Both jobs arrive in order. The receipt is a PDF whose text strings hold "(Kava". The
		// report contains "Promet". Only the receipt leaves a copy record.
		assertTrue(((String) jobs.get(0).get("content")).startsWith("%PDF-"));
		assertTrue(((String) jobs.get(0).get("content")).contains("(Kava"));
		assertTrue(((String) jobs.get(1).get("content")).contains("Promet"));
		assertEquals(1, session.getKopijeRacunaDao().count());
	}

	@Test(expected = LicencaException.class)
	public void demoLicenceRefusesPrintingInTheNormalMode() throws Exception {
		// In the normal mode with the demo licence, createDevice throws LicencaException before
		// anything is printed.
		FiskalApplicationBase.getPreferences().setString(R.string.key_mode, Common.MODE_NORMAL);
		PrinterDevice.createDevice(app, printer(Common.DriverPrinterTip.BLUETOOTH, ADDRESS));
	}

	@Test
	public void failedPrintIsSpooledAndTheNotificationRetriesIt() throws Exception {
		Printeri p = printer(Common.DriverPrinterTip.FISKALPHONE, ADDRESS);
		// With the printer off, print returns null. One job is spooled and no copy record is
		// written.
		ReceiptPrinter.off = true;
		assertEquals(null, print(p, receipt()));
		assertEquals(1, session.getPrintJobsDao().count());
		assertEquals(0, session.getKopijeRacunaDao().count());

		ReceiptPrinter.off = false;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure notification, id 2, holds the retry intent. Replaying it through
		// PrintSpooler prints the job and empties the queue.
		Notification failed = shadowOf(nm).getNotification(2);
		Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
		PrintSpooler spooler = Robolectric.buildService(PrintSpooler.class, retry).create().get();
		spooler.onHandleIntent(retry);

		// each line as printed, on its own
		assertTrue(ReceiptPrinter.receivedText().contains("--------------------------------\r\nKava (Kava)"));
		assertEquals(0, session.getPrintJobsDao().count());
	}
}
