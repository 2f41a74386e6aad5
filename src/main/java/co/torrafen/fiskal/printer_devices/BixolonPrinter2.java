/*
 * Prints on a Bluetooth printer through an SDK connection that reports its progress as messages to
 * an Android Handler. printWithPrefix starts a dedicated thread that prepares a Looper, binds a
 * BixolonHandler to it, connects to the stored address and loops, while the caller blocks on join.
 * The handler reacts to the SDK's what/arg1 codes. On what 1 with arg1 2 it writes every line
 * through printLines2, then disconnects and quits the looper, which ends the thread. The bixolon
 * field is shared by the print thread and the handler and is replaced on each print.
 */
package co.torrafen.fiskal.printer_devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import com.printsdk.connect.BluetoothPrinterConnection;

import java.util.List;

public class BixolonPrinter2 extends PrinterDevice {

    BluetoothPrinterConnection bixolon;
    private Context context;

    protected BixolonPrinter2(Printeri printer, Context context) {
        super(printer, new EscPosEncoder(printer.getSirinaZnakova(), printer.getCodepage(), printer.getPrinterModel()));
        this.context = context;
    }

    /**
     * Created on the print thread after Looper.prepare, so its messages are handled on that
     * thread's looper. It keeps the lines and copies until the connection reports that it is
     * ready.
     */
    private class BixolonHandler extends Handler
    {
        private List<String> lines;
        private int copies;

        public BixolonHandler(List<String> lines, int copies) {
            this.lines = lines;
            this.copies = copies;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v("FiskalPhone", "Bixolon handler, what=" + msg.what + " arg1=" + msg.arg1);
            switch (msg.what) {
                // Only arg1 2 under what 1 prints; other arg1 values under what 1 are ignored.
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            // The feed count comes from getEndLines(), not from the feed_n_lines
                            // argument.
                            printLines2(lines, copies, getEndLines());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Quitting the looper makes Looper.loop return in the print thread,
                            // and that lets join in printWithPrefix finish. If the looper is not
                            // quit, the caller stays blocked.
                            bixolon.disconnect();
                            Looper.myLooper().quit();

                            break;
                    }
                    break;
                case 5:
                    // A what 5 message is re-sent to this handler as what 2, and no case here
                    // matches what 2.
                    msg.what = 2;
                    msg.sendToTarget();

                    break;
                case 8:
                    // A what 8 message waits, disconnects and quits the looper, then posts a copy
                    // of the message with what set to 1.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    bixolon.disconnect();
                    Looper.myLooper().quit();

                    Message next = Message.obtain(msg);
                    next.what = 1;
                    next.sendToTarget();

                    break;
            }
        }
    }


    @Override
    public void printWithPrefix(String Text2Print, final List<String> lines, final int copies, int feed_n_lines) throws InterruptedException {
        // Looper.prepare() throws on a thread that already had a looper, and the print executor
        // reuses its thread, so each print loops on a thread of its own; a failure there is
        // rethrown here.
        final RuntimeException[] failure = new RuntimeException[1];
        // The one-element array lets the anonymous thread hand its exception back, because a local
        // captured by an inner class must be effectively final.
        Thread printing = new Thread() {
            @Override
            public void run() {
                try {
        Looper.prepare();

        Log.v("FiskalPhone", "printaj addres=" + getAdresa());

        BixolonHandler handler = new BixolonHandler(lines, copies);
        // The handler is passed to the connection so its status messages come to this thread's
        // looper. Printing itself happens later, in handleMessage.
        bixolon = new BluetoothPrinterConnection(context, handler, null);
        bixolon.connect(getAdresa());

        // Blocks until the handler quits the looper.
        Looper.loop();
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }
        };
        printing.start();
        // Join waits for the looper to end. A RuntimeException caught in the thread is rethrown on
        // the caller's thread; run cannot let checked exceptions escape.
        printing.join();
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Writes lines back to back with no pause, and ends each copy with feed_n_lines line ends. If
     * copies is 0, nothing is written.
     */
    private void printLines2(List<String> lines, int copies, int feed_n_lines) {
        for (int i = 0; i < copies; i++)
        {
            for (String line : lines)
            {
                byte[] data;
                data = encodeText(charMap, line);
                bixolon.write(data, false);
            }
            for (int k = 0; k < feed_n_lines; k++)
            {
                bixolon.write(lineEnd, false);
            }
        }
    }

}
