/*
 * Prints PCL-encoded lines on a printer reached through DeviceConnection at the stored address.
 * The connection is opened twice. The first session only sends a reset and waits; the second
 * carries the data. Each session is closed in its own finally block. Lines are written back to
 * back, repeated copies times, with no extra feed.
 */
package co.torrafen.fiskal.printer_devices;

import android.util.Log;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.PclEncoder;

import com.velraria.comm.link.DeviceConnection;
import com.velraria.comm.link.PrinterLog;

import java.util.List;

public class PclPrinter extends PrinterDevice {

    protected PclPrinter(Printeri printer)
    {
        super(printer, new PclEncoder(printer.getSirinaZnakova(), printer.getCodepage()));
    }

    @Override
    public void printWithPrefix(String Text2Print, List<String> lines, int copies, int feed_n_lines) throws Exception {

        final String address = getAdresa();
        PrinterLog p = new DeviceConnection(address);
                /* Connects to the specified printer */
        Log.v("FiskalPhone", "PclPrinter (Zebra) open connection");
        p.open();
        try
        {
        // printer reset (ESC E)
        byte[] bytes = new byte[] { 0x1B, (byte)'E' };
        p.write(bytes, 0, bytes.length);

                    /* Wait 500 millis for the printer to process the request */
        Thread.sleep(500);
        }
        finally {
            p.close();
        }

        /* Establishes a stream to the specified printer */
        p.open();
        try
        {
                // An interruption during this pause is swallowed, while the other sleeps in this
                // method let InterruptedException propagate.
                try { Thread.sleep(500); } catch (InterruptedException e) {}

            // feed_n_lines is not used; with copies 0 the session opens and closes without
            // writing.
            for (int i = 0; i < copies; i++)
            {
                for (String line : lines)
                {
                    byte[] data;
                    data = encodeText(charMap, line);
                    p.write(data, 0, data.length);
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally {
            // The half-second wait before closing also runs when writing failed.
            Thread.sleep(500);
            p.close();
        }
    }
}
