/*
 * Prints ESC/POS-encoded lines over a Bluetooth RFCOMM socket to the printer's configured address.
 * The constructor resolves the remote device and builds the socket by reflection on the device's
 * createRfcommSocket(int) method, with channel 1. printWithPrefix then connects that socket,
 * streams the lines copy by copy and closes the stream and the socket in its finally block.
 */
package co.torrafen.fiskal.printer_devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class BluetoothEscPosPrinter extends
        PrinterDevice {

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket = null;

    /** creates an RFCOMM socket (channel 1) to the configured bluetooth printer */
    protected BluetoothEscPosPrinter(Printeri printer) throws FiskalException {
        super(printer, new EscPosEncoder(printer.getSirinaZnakova(), printer.getCodepage(), printer.getPrinterModel()));

        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
            // An active discovery scan slows Bluetooth connections, so it is cancelled here and
            // again before connecting.
            adapter.cancelDiscovery();
            device = adapter.getRemoteDevice(printer.getAdresa());

                socket = (BluetoothSocket) device
                        .getClass()
                        .getMethod("createRfcommSocket",
                                new Class[] { int.class }).invoke(device, 1);

        } catch (Exception e) {
            // On any failure, a socket that was already created is closed before the error is
            // wrapped in FiskalException.
            try {
                if (socket != null)
                    socket.close();

            } catch (IOException e1) {
                e1.printStackTrace();
            }

            throw new FiskalException(e);
        }

    }

    /** prints the given lines on the selected bluetooth printer */
    @Override
    public void printWithPrefix(String Text2Print, List<String> lines, int copies, int feed_n_lines) throws Exception {

        OutputStream os = null;
        try {
            adapter.cancelDiscovery();
            socket.connect();
            os = socket.getOutputStream();
            os.flush();

            for (int i = 0; i < copies; i++)
            {
                for (String line : lines)
                {
                    byte[] data;
                    data = encodeText(charMap, line);
                    // An empty encoding is not written, but the stream is still flushed and the 20
                    // ms pause still applies.
                    if (data.length > 0) os.write(data);
                    os.flush();
                    Thread.sleep(20);
                }
                // Each copy ends with exactly one lineEnd and a half-second pause; feed_n_lines is
                // not consulted here.
                os.write(lineEnd);
                os.flush();
                Thread.sleep(500);
            }

        } finally {
            if (os != null) {
                os.close();
            }
            if (socket != null) {
                socket.close();
            }
            // After the stream and socket are closed, the thread sleeps one second before the
            // method returns or rethrows.
            SystemClock.sleep(1000);
        }
    }
}
