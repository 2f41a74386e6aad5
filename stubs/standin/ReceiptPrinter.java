// Stand-in for a receipt printer (a device): the other end of Robolectric's Bluetooth socket and USB
// connection, for tests and the start command.
package standin;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The printer at the other end of Robolectric's Bluetooth socket and USB connection (shadows below,
 * for @Config(shadows = ...)): it keeps every byte it is sent, also in a file when one is given,
 * and answers the requests it is given.
 */
public class ReceiptPrinter {
	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private static final Map<byte[], byte[]> answers = new LinkedHashMap<>();
	private static final LinkedBlockingQueue<Byte> pending = new LinkedBlockingQueue<>();
	public static volatile boolean off;
	private static File output;

	public static synchronized void reset() {
		received.reset();
		answers.clear();
		pending.clear();
		off = false;
		output = null;
	}

	/** Each byte received from now on is appended to this file too. */
	public static synchronized void writeTo(File file) {
		output = file;
	}

	public static synchronized void answer(byte[] request, byte[] answer) {
		answers.put(request, answer);
	}

	public static synchronized byte[] received() {
		return received.toByteArray();
	}

	public static String receivedText() {
		return new String(received(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	private static synchronized void receive(byte[] data, int offset, int length) throws IOException {
		if (off)
			throw new IOException("printer is off");
		received.write(data, offset, length);
		if (output != null) {
			try (FileOutputStream file = new FileOutputStream(output, true)) {
				file.write(data, offset, length);
			}
		}
		byte[] all = received.toByteArray();
		for (Map.Entry<byte[], byte[]> a : answers.entrySet()) {
			byte[] request = a.getKey();
			if (all.length >= request.length && Arrays.equals(request, Arrays.copyOfRange(all, all.length - request.length, all.length)))
				answerLater(a.getValue());
		}
	}

	/** The printer answers after 50 ms, as a device on a serial link does. */
	private static void answerLater(final byte[] answer) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				// the whole answer arrives at once (drain() takes the rest under the same lock)
				synchronized (pending) {
					for (byte b : answer)
						pending.add(b);
				}
			}
		}.start();
	}

	/** Moves the first byte and whatever else has arrived with it into buffer. */
	private static int drain(byte first, byte[] buffer, int offset, int length) {
		buffer[offset] = first;
		int n = 1;
		synchronized (pending) {
			for (Byte next; n < length && (next = pending.poll()) != null;)
				buffer[offset + n++] = next;
		}
		return n;
	}

	/** Attaches a USB printer (printer-class interface with an OUT and an IN endpoint) the app may use. */
	public static UsbDevice attachUsb(Context context) {
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		intf.setEndpoints(new UsbEndpoint[] { out, in });
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
		config.setInterfaces(new UsbInterface[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1504, 0x0006, 0, 0, 0, "Test", "POS printer",
				"1.0", new UsbConfiguration[] { config }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** SystemClock.sleep waits in real time, so the drivers' pauses leave the printer time to answer. */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class Clock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {
		@Implementation
		protected void connect() throws IOException {
			if (off)
				throw new IOException("printer is off");
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					receive(b, off, len);
				}
			};
		}

		@Implementation
		protected InputStream getInputStream() {
			return new InputStream() {
				@Override
				public int read() throws IOException {
					try {
						return pending.take() & 0xff;
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return drain((byte) read(), b, off, len);
				}
			};
		}

		@Implementation
		protected void close() {
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Usb extends ShadowUsbDeviceConnection {
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				try {
					receive(buffer, offset, length);
					return length;
				} catch (IOException e) {
					return -1;
				}
			}
			// an IN transfer waits up to its timeout for the printer's answer
			try {
				Byte first = pending.poll(timeout, TimeUnit.MILLISECONDS);
				return first == null ? 0 : drain(first, buffer, offset, length);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			return bulkTransfer(endpoint, buffer, 0, length, timeout);
		}
	}
}
