package co.torrafen.fiskal.print;

import android.bluetooth.BluetoothAdapter;

import com.printer.sdk.service.PrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bixolon printer service (com/printer/sdk/service) over a Bluetooth printer on Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestPrinter.Socket.class, TestPrinter.Clock.class }, application = android.app.Application.class)
public class BixolonServiceTest {
	private static final byte[] STATUS_QUERY = { 0x1b, 0x4d, 0x49 };

	@Before
	public void printer() {
		TestPrinter.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void checkedConnectionPrintsAndCloses() {
		TestPrinter.answer(STATUS_QUERY, new byte[] { 0x37, (byte) 0x80, 'A', 0x00 });
		PrinterService service = new PrinterService();

		assertEquals(0, service.connectBluetoothChecked("00:11:22:33:44:55"));
		assertEquals(0, service.write2("Racun 1\n".getBytes()));
		assertEquals(0, service.getStatus());

		assertEquals(new String(STATUS_QUERY) + "Racun 1\n", TestPrinter.receivedText());
	}

	@Test
	public void printerThatAnswersWronglyOrNotAtAllIsRefused() {
		TestPrinter.answer(STATUS_QUERY, new byte[] { 0x37, 0x21, 'A', 0x00 });
		assertEquals(403, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));

		TestPrinter.reset();
		assertEquals(403, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));

		TestPrinter.reset();
		TestPrinter.off = true;
		assertEquals(401, new PrinterService().connectBluetoothChecked("00:11:22:33:44:55"));
		assertTrue(TestPrinter.receivedText().isEmpty());
	}
}
