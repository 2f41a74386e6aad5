/*
 * Drives PrinterCommander against a USB printer attached through ReceiptPrinter and records every
 * message it posts to a main-looper Handler. One test checks that text goes out first, followed by
 * the model info request, and that the reply "_SPP-R300" sets model 300. The other scripts a
 * density-setting answer whose automatic status header reports a change. It checks that the change
 * is reported once while each setting answer is reported every time.
 */
package co.torrafen.fiskal.print;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.printer.asset.CommandBytes;
import com.velraria.handler.PrinterCommander;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import standin.ReceiptPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** com/velraria/handler over the SDK's USB packet channel to a printer on Robolectric's USB shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ReceiptPrinter.Usb.class }, application = android.app.Application.class)
public class PrinterCommanderTest {
	private final List<Message> replies = new ArrayList<>();
	// A Message is recycled after handleMessage returns, so a copy is stored in replies instead of
	// msg itself.
	private final Handler replyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			copy.obj = msg.obj;
			replies.add(copy);
		}
	};

	@Before
	public void printer() {
		ReceiptPrinter.reset();
		ReceiptPrinter.attachUsb(RuntimeEnvironment.getApplication());
	}

	@Test
	public void printsTextAndIdentifiesThePrinterOnConnect() {
		ReceiptPrinter.answer(CommandBytes.MODEL_INFO_REQUEST, "_SPP-R300\0".getBytes());
		// The 7 passed here comes back as obj in the connect message.
		PrinterCommander commander = new PrinterCommander(7, RuntimeEnvironment.getApplication(), replyHandler, null);

		commander.sendText("Racun 1\n");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ReceiptPrinter.receivedText().startsWith("Racun 1\n"));
		// The model info request follows the text, so it is the last thing written.
		assertTrue(ReceiptPrinter.receivedText().endsWith(new String(CommandBytes.MODEL_INFO_REQUEST)));
		assertEquals(300, commander.getModel());
		// The first posted message is the connect report: what 1, arg1 2, obj 7.
		Message connected = replies.get(0);
		assertEquals(1, connected.what);
		assertEquals(2, connected.arg1);
		assertEquals(7, connected.obj);
	}

	@Test
	public void reportsAChangedStatusHeaderOnceAndReadsEachSettingAnswer() {
		// the automatic status header says paper near end (0x0C in byte 2); the density setting is 3
		byte[] densityRequest = { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x06, 0x01 };
		ReceiptPrinter.answer(densityRequest, new byte[] { 0x10, 0x00, 0x0C, 0x0F, 0x37, 0x21, '0', '0', '0', '0', '0', '0', '0', '3', 0x00 });
		PrinterCommander commander = new PrinterCommander(1, RuntimeEnvironment.getApplication(), replyHandler, null);
		// Empty text is sent only to open the connection before the parameters are requested.
		commander.sendText("");
		shadowOf(Looper.getMainLooper()).idle();

		// The same request twice gives three messages. 2/6/12 carries the header's 0x0C as 12 and
		// appears once. 2/14/3 carries the density 3 and appears both times.
		for (int i = 0; i < 2; i++) {
			commander.sendParameter(14, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}

		List<String> got = new ArrayList<>();
		for (Message m : replies)
			got.add(m.what + "/" + m.arg1 + "/" + m.arg2);
		assertEquals("[2/6/12, 2/14/3, 2/14/3]", got.toString());
	}
}
