/*
 * Connects PrinterService over Bluetooth three times, each after resetting ReceiptPrinter. The
 * returned code is 403 for a status answer other than the accepted one, 403 when the query gets no
 * answer, and 401 when the printer is off. In the off case nothing is written to it.
 */
package co.torrafen.fiskal.print;

import android.bluetooth.BluetoothAdapter;

import com.printer.sdk.service.PrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.ReceiptPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bixolon printer service (com/printer/sdk/service) refuses a printer that answers its status
 * query wrongly or not at all (PrintingTest prints through it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ReceiptPrinter.Socket.class, ReceiptPrinter.Clock.class }, application = android.app.Application.class)
public class BixolonServiceTest {
	// The status query the printer is scripted to answer. PrintingTest.bixolon answers this same
	// query with different bytes and is accepted.
	private static final byte[] STATUS_QUERY = { 0x1b, 0x4d, 0x49 };

	@Before
	public void printer() {
		ReceiptPrinter.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void printerThatAnswersWronglyOrNotAtAllIsRefused() {
		ReceiptPrinter.answer(STATUS_QUERY, new byte[] { 0x37, 0x21, 'A', 0x00 });
		assertEquals(403, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));

		ReceiptPrinter.reset();
		// After reset the printer has no scripted answer, so the query goes unanswered.
		assertEquals(403, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));

		ReceiptPrinter.reset();
		ReceiptPrinter.off = true;
		assertEquals(401, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));
		assertTrue(ReceiptPrinter.receivedText().isEmpty());
	}
}
