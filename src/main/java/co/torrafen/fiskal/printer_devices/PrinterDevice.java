/*
 * Defines the shared base for the app's printer drivers and a factory that picks the right driver.
 * createDevice checks the licence, then chooses a subclass from the printer's driver id and the
 * Android SDK level. Each device takes a single-byte character map from the stored codepage and an
 * encoder that turns report lines into strings. A report can take one of two paths. spoolReport
 * saves the encoded lines to a cache file and records a job row. printAsync encodes and prints on
 * one shared background thread and reports the result to a Handler. Subclasses implement
 * printWithPrefix and use encodeText to get the bytes they send.
 */
package co.torrafen.fiskal.printer_devices;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;
import co.torrafen.fiskal.util.Common;

import com.crash.report.ErrorReporter;
import com.google.api.client.auth.oauth2.Credential;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PrinterDevice extends Printeri {
    /**
     * Values placed in Message.what for the Handler given to printAsync: WHAT_OK after the job
     * printed, WHAT_ERROR with the exception in Message.obj.
     */
    public static final int WHAT_OK = 1;
    public static final int WHAT_ERROR = 2;
    public static final int WHAT_JOBSRESPONSE = 3;
    public static final int WHAT_SEARCHRESPONSE = 4;
    /**
     * Set once in the constructor; encodeLines delegates every report to it.
     */
    private ReportLineEncoder encoder;
    /**
     * Picked in the constructor from the codepage ordinal, then passed by subclasses to encodeText
     * for every line they send.
     */
    HashMap<Character, Byte> charMap;

    /**
     * Static, so every device shares it. It is created on the first printAsync call, and its
     * single thread runs jobs one at a time in submission order.
     */
    protected static ExecutorService executor;
    /**
     * Shared static array that drivers write after each copy or as feed lines, so changing its
     * contents changes every driver's output.
     */
    protected static byte[] lineEnd = new byte[] { 0x0A, 0x0D };

    /**
     * Copies every field of p, so the device can be used wherever a Printeri is. The stored
     * codepage is an index into Codepage, e.g. 0 gives CP852 and cp852Map; a value outside 0 to 4
     * throws ArrayIndexOutOfBoundsException here.
     */
    public PrinterDevice(Printeri p, ReportLineEncoder enc) {
        super(p.getId(), p.getNaziv(), p.getDriver(), p.getAdresa(), p.getSirinaZnakova(), p.getMozeHtml(), p.getAktivan(), p.getCodepage(), p.getEndLines(), p.getPrinterModel());
        encoder = enc;
        co.torrafen.fiskal.printer_devices.PrinterDevice.Codepage c = co.torrafen.fiskal.printer_devices.PrinterDevice.Codepage.values()[p.getCodepage()];
        switch (c) {
            case CP437:
                charMap = map437;
                break;
            case CP852:
                charMap = cp852Map;
                break;
            case CP8859_2:
                charMap = cp8859_2Map;
                break;
            case CP858:
                charMap = cp852Map;
                break;
            case CP1250:
                charMap = cp1250Map;
                break;
        }
    }

    /**
     * Printers store the ordinal of these constants, so their order is part of the saved data:
     * reordering or inserting one changes the codepage of existing printers.
     */
    public enum Codepage {
        CP852,
        CP437,
        CP8859_2,
        CP1250,
        CP858
    };

    /**
     * Implementations receive strings already produced by encodeLines, the number of copies, and a
     * feed count, which printAsync takes from getEndLines.
     */
    public abstract void printWithPrefix(String prefix, List<String> lines, int cpy, int feeds) throws Exception;

    /**
     * printAsync prints through this method, so every async job reaches printWithPrefix with an
     * empty prefix.
     */
    public void printLines(List<String> lines, int cpy, int feeds) throws Exception {
        printWithPrefix("", lines, cpy, feeds);
    }

    /**
     * Never returns null: each branch either builds a device or throws. The licence check runs
     * before any driver is built.
     */
    public static PrinterDevice createDevice(Context ctx, Printeri p) throws PrinterException, LicencaException {
        if (p == null) throw new PrinterException(ctx.getString(R.string.errNepoznatiPisac));
        if (!FiskalApplicationBase.mCountry.isPrinterAllowed(p))
            throw new LicencaException(ctx.getString(R.string.errNemateLicencuZaPrinter) + ":" + Common.DriverPrinterTip.fromId(p.getDriver()));
        PrinterDevice pd = null;
        if (p.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId()) {
            Credential cred = LoginAppAuthActivity.buildCredential(ctx, FiskalApplicationBase.createAuthService(ctx));
            // Sets the codepage on the caller's Printeri before construction, so the constructor
            // picks map437 and the change stays on p.
            p.setCodepage(Codepage.CP437.ordinal());
            pd = new GoogleCloudPrinter(p, cred);
        } else if (Build.VERSION.SDK_INT>=9 && p.getDriver()== Common.DriverPrinterTip.BIXOLON.getDriverId()) {
            pd = new BixolonPrinter(p);
        } else if (Build.VERSION.SDK_INT >= 9 && p.getDriver()== Common.DriverPrinterTip.BIXOLON2.getDriverId()) {
            pd = new BixolonPrinter2(p,ctx);
        } else if (p.getDriver()== Common.DriverPrinterTip.FISKALPHONE.getDriverId()) {
            pd = new ZebraEscPosPrinter(p);
        } else if (p.getDriver()== Common.DriverPrinterTip.ZEBRA.getDriverId()) {
            pd = new ZebraPrinter(p);
        } else if (p.getDriver()==Common.DriverPrinterTip.BLUETOOTH.getDriverId() || (Build.VERSION.SDK_INT < 9 && (p.getDriver()==Common.DriverPrinterTip.BIXOLON.ordinal() || p.getDriver()==Common.DriverPrinterTip.BIXOLON2.ordinal()))) {

                try {
                    // Any failure while building the Bluetooth device is wrapped, so callers only
                    // need to handle PrinterException and LicencaException.
                    pd = new BluetoothEscPosPrinter(p);
                } catch (Exception e) {
                    throw new PrinterException(e);
                }
        } else if (p.getDriver()==Common.DriverPrinterTip.USB.getDriverId()) {
            // USB host support needs API 12, matching the @TargetApi on UsbEscPosPrinter.
            if (Build.VERSION.SDK_INT >= 12)
                pd = new UsbEscPosPrinter(ctx,p);
            else
                throw new PrinterException(ctx.getString(R.string.errVerzijaNePodrzavaIpis));
        } else if (p.getDriver()== Common.DriverPrinterTip.PCL.getDriverId()) {
            pd = new PclPrinter(p);
        } else {
            throw new PrinterException(ctx.getString(R.string.errPrinterNijePodrzan));
        }
        return pd;
    }

    /**
     * Carries either a resource message or a wrapped cause.
     */
    public static class PrinterException extends Exception {
        public  PrinterException(String s) {
            super(s);
        }
        public  PrinterException(Exception e) {
           super(e);
        }
    }

    /**
     * Encodes the report, then creates a temporary file named with the prefix printjob in
     * cacheDir. It inserts the job row pointing at that file before writing the lines, and returns
     * the new row id. Lines are appended as UTF-8 with no separator, exactly as the encoder
     * produced them.
     */
    public long spoolReport(File cacheDir, PrintJobsDao pjdao, ReportBase r) throws Exception {
        List<String> pageLines = encodeLines(r.createLines());
        File fl = File.createTempFile("printjob", "", cacheDir);
        try {
            PrintJobs pj = new PrintJobs();
            pj.setCreatedAt(new Date());
            pj.setFilePath(fl.getAbsolutePath());
            pj.setIdPrinteri(getId());
            pj.setTitle(r.getTitle());
            long jobId = pjdao.insert(pj);
            PrintWriter pw = new PrintWriter(fl, "UTF-8");
            for (String s : pageLines)
                pw.append(s);
            pw.close();
            return jobId;
        } catch (Exception e) {
            // The file is removed on any failure, and the exception is rethrown unchanged.
            fl.delete();
            throw e;
        }
    }

    /**
     * Returns at once; the work runs on the shared executor. The handler is optional, and its
     * messages arrive on the handler's own thread.
     */
    public void printAsync(final ReportBase r, final int copies, final Handler handler) {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Every job on every device takes this one class-level lock, so a job also waits
                // for any other code that locks UsbEscPosPrinter.class.
                synchronized (UsbEscPosPrinter.class) {
                    Message msg = null;
                    if (handler != null)
                        msg = handler.obtainMessage();
                    try {
                        Log.v("FiskalPhone", "pozivam printaj u threadu");
                        // Encoding runs on the worker thread, and the device's end-line count is
                        // passed as the feed count.
                        printLines(encodeLines(r.createLines()), copies, getEndLines());
                        Log.v("FiskalPhone", "gotovo (poziv printaj u threadu)");
                        if (msg != null) {
                            msg.what = WHAT_OK;
                            msg.sendToTarget();
                            // For a receipt report, the receipt's issued-copies counter goes up by
                            // one and is saved, after the handler has been told the job succeeded.
                            if (r instanceof RacunReport) {
                                Racuni racun = ((RacunReport) r).getRacun();
                                racun.setIzdanihKopija(racun.getIzdanihKopija() + 1);
                                racun.update();
                            }
                        }
                    } catch (Exception e) {
                        // Every failure is logged and sent to the crash reporter. Only a caller
                        // that gave a handler learns of it.
                        ErrorReporter.logException(e);
                        e.printStackTrace();
                        if (msg != null) {
                            msg.obj = e;
                            msg.what = WHAT_ERROR;
                            msg.sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * Two modes. Text that starts with BASE64_PREFIX is decoded and returned as raw bytes,
     * skipping the map. Other text is mapped one char at a time: with cp852Map, "Šx" gives 0xe6
     * followed by the low byte of 'x'. Null text throws NullPointerException.
     */
    public static byte[] encodeText(HashMap<Character, Byte> charMap, String text)   {
        byte[] rv2;
        if (text.startsWith(ReportLineEncoder.BASE64_PREFIX)) {
            String sub = text.substring(ReportLineEncoder.BASE64_PREFIX.length());
            rv2 = Base64.decode(sub, Base64.DEFAULT);
        } else {
            ByteArrayOutputStream rv = new ByteArrayOutputStream();
            for (char c : text.toCharArray()) {
                if (charMap.containsKey(c)) {
                    // a mapping to 0 drops the character
                    if (charMap.get(c).byteValue() != 0)
                        rv.write(charMap.get(c).byteValue());

                } else {
                    // ByteArrayOutputStream.write keeps only the low 8 bits, so an unmapped char
                    // above 0xFF loses its high bits.
                    rv.write(c);
                }
            }
            rv2 = rv.toByteArray();
        }
        return rv2;
    }

    /**
     * The result is what printWithPrefix and spoolReport receive as lines.
     */
    List<String> encodeLines(List<ReportLineBase> lines)  {
        return encoder.encodeReport(lines);
    }


    /**
     * Public and mutable. It is used for CP437 printers and for every Google Cloud printer,
     * because createDevice forces that codepage.
     */
    public static HashMap<Character,Byte> map437=new HashMap<Character, Byte>();
    static {
        map437.put('š', (byte) 0x73);
        map437.put('đ', (byte) 0x64);
        map437.put('č', (byte) 0x63);
        map437.put('ć', (byte) 0x63);
        map437.put('ž', (byte) 0x7A);
        map437.put('Š', (byte) 0x53);
        map437.put('Đ', (byte) 0x44);
        map437.put('Č', (byte) 0x43);
        map437.put('Ć', (byte) 0x43);
        map437.put('Ž', (byte) 0x5A);

        map437.put('Á', (byte) 0x41);
        map437.put('Č', (byte) 0x43);
        map437.put('Ď', (byte) 0x44);
        map437.put('É', (byte) 0x45);
        map437.put('Ě', (byte) 0x00);
        map437.put('Í', (byte) 0x49);
        map437.put('Ň', (byte) 0x4E);
        map437.put('Ó', (byte) 0x4F);
        map437.put('Ř', (byte) 0x52);
        map437.put('Š', (byte) 0x53);
        map437.put('Ť', (byte) 0x54);
        map437.put('Ú', (byte) 0x55);
        map437.put('Ů', (byte) 0x56);
        map437.put('Ý', (byte) 0x59);
        map437.put('Ž', (byte) 0x5A);

        map437.put('á', (byte) 0x61);
        map437.put('č', (byte) 0x63);
        map437.put('ď', (byte) 0x64);
        map437.put('é', (byte) 0x65);
        map437.put('ě', (byte) 0x00);
        map437.put('í', (byte) 0x69);
        map437.put('ň', (byte) 0x6E);
        map437.put('ó', (byte) 0x6F);
        map437.put('ř', (byte) 0x72);
        map437.put('š', (byte) 0x73);
        map437.put('ť', (byte) 0x74);
        map437.put('ú', (byte) 0x75);
        map437.put('ů', (byte) 0x76);
        map437.put('ý', (byte) 0x79);
        map437.put('ž', (byte) 0x7A);
    }

    /**
     * Used for both CP852 and CP858 printers.
     */
    static HashMap<Character, Byte> cp852Map;
    static {
        cp852Map = new HashMap<Character, Byte>();	// cp852
        cp852Map.put('€', (byte) 0xd5);
        cp852Map.put('š', (byte) 0xe7);
        cp852Map.put('đ', (byte) 0xd0);
        cp852Map.put('č', (byte) 0x9f);
        cp852Map.put('ć', (byte) 0x86);
        cp852Map.put('ž', (byte) 0xa7);
        cp852Map.put('Š', (byte) 0xe6);
        cp852Map.put('Đ', (byte) 0xd1);
        cp852Map.put('Č', (byte) 0xac);
        cp852Map.put('Ć', (byte) 0x8f);
        cp852Map.put('Ž', (byte) 0xa6);
    };

    /**
     * Used for CP8859_2 printers.
     */
    static HashMap<Character, Byte> cp8859_2Map;
    static {
        cp8859_2Map = new HashMap<Character, Byte>(); // ISO 8859-2
        cp8859_2Map.put('š', (byte) 0xb9);
        cp8859_2Map.put('đ', (byte) 0xf0);
        cp8859_2Map.put('č', (byte) 0xe8);
        cp8859_2Map.put('ć', (byte) 0xe6);
        cp8859_2Map.put('ž', (byte) 0xbe);
        cp8859_2Map.put('Š', (byte) 0xa9);
        cp8859_2Map.put('Đ', (byte) 0xd0);
        cp8859_2Map.put('Č', (byte) 0xc8);
        cp8859_2Map.put('Ć', (byte) 0xc6);
        cp8859_2Map.put('Ž', (byte) 0xae);
        cp8859_2Map.put('Á', (byte) 0xc1);
        cp8859_2Map.put('Č', (byte) 0xc8);
        cp8859_2Map.put('Ď', (byte) 0xcf);
        cp8859_2Map.put('É', (byte) 0xc9);
        cp8859_2Map.put('Ě', (byte) 0xcc);
        cp8859_2Map.put('Í', (byte) 0xcd);
        cp8859_2Map.put('Ň', (byte) 0xd2);
        cp8859_2Map.put('Ó', (byte) 0xd3);
        cp8859_2Map.put('Ř', (byte) 0xd8);
        cp8859_2Map.put('Š', (byte) 0xa9);
        cp8859_2Map.put('Ť', (byte) 0xab);
        cp8859_2Map.put('Ú', (byte) 0xda);
        cp8859_2Map.put('Ů', (byte) 0xd9);
        cp8859_2Map.put('Ý', (byte) 0xdd);
        cp8859_2Map.put('Ž', (byte) 0xae);
        cp8859_2Map.put('á', (byte) 0xe1);
        cp8859_2Map.put('č', (byte) 0xe8);
        cp8859_2Map.put('ď', (byte) 0xef);
        cp8859_2Map.put('é', (byte) 0xe9);
        cp8859_2Map.put('ě', (byte) 0xec);
        cp8859_2Map.put('í', (byte) 0xed);
        cp8859_2Map.put('ň', (byte) 0xf2);
        cp8859_2Map.put('ó', (byte) 0xf3);
        cp8859_2Map.put('ř', (byte) 0xf8);
        cp8859_2Map.put('š', (byte) 0xb9);
        cp8859_2Map.put('ť', (byte) 0xbb);
        cp8859_2Map.put('ú', (byte) 0xfa);
        cp8859_2Map.put('ů', (byte) 0xf9);
        cp8859_2Map.put('ý', (byte) 0xfd);
        cp8859_2Map.put('ž', (byte) 0xbe);
    }

    /**
     * Used for CP1250 printers.
     */
    static HashMap<Character, Byte> cp1250Map;
    static {
        cp1250Map = new HashMap<Character, Byte>();	// cp1250
        cp1250Map.put('š', (byte) 0x9a);
        cp1250Map.put('đ', (byte) 0xf0);
        cp1250Map.put('č', (byte) 0xe8);
        cp1250Map.put('ć', (byte) 0xe6);
        cp1250Map.put('ž', (byte) 0x9e);
        cp1250Map.put('Š', (byte) 0x8a);
        cp1250Map.put('Đ', (byte) 0xd0);
        cp1250Map.put('Č', (byte) 0xc8);
        cp1250Map.put('Ć', (byte) 0xc6);
        cp1250Map.put('Ž', (byte) 0x8e);
        cp1250Map.put('Á', (byte) 0xc1);
        cp1250Map.put('Č', (byte) 0xc8);
        cp1250Map.put('Ď', (byte) 0xcf);
        cp1250Map.put('É', (byte) 0xc9);
        cp1250Map.put('Ě', (byte) 0xcc);
        cp1250Map.put('Í', (byte) 0xcd);
        cp1250Map.put('Ň', (byte) 0xd2);
        cp1250Map.put('Ó', (byte) 0xd3);
        cp1250Map.put('Ř', (byte) 0xd8);
        cp1250Map.put('Š', (byte) 0x8a);
        cp1250Map.put('Ť', (byte) 0x8d);
        cp1250Map.put('Ú', (byte) 0xda);
        cp1250Map.put('Ů', (byte) 0xd9);
        cp1250Map.put('Ý', (byte) 0xdd);
        cp1250Map.put('Ž', (byte) 0x8e);
        cp1250Map.put('á', (byte) 0xe1);
        cp1250Map.put('č', (byte) 0xe8);
        cp1250Map.put('ď', (byte) 0xef);
        cp1250Map.put('é', (byte) 0xe9);
        cp1250Map.put('ě', (byte) 0xec);
        cp1250Map.put('í', (byte) 0xed);
        cp1250Map.put('ň', (byte) 0xf2);
        cp1250Map.put('ó', (byte) 0xf3);
        cp1250Map.put('ř', (byte) 0xf8);
        cp1250Map.put('š', (byte) 0x9a);
        cp1250Map.put('ť', (byte) 0x9d);
        cp1250Map.put('ú', (byte) 0xfa);
        cp1250Map.put('ů', (byte) 0xf9);
        cp1250Map.put('ý', (byte) 0xfd);
        cp1250Map.put('ž', (byte) 0x9e);
    }

}
