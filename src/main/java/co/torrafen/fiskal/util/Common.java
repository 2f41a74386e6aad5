/*
 * Holds the app-wide constants (file names, work modes, payment codes, analytics event names), the
 * enums whose ordinals are stored in the database, and small helpers for errors, rounding, text,
 * streams, connectivity and folders. Its main job is saving receipts: saveRacun builds items from
 * order lines and createStorno builds them from an existing receipt, and both pass them to save.
 * save sums the amounts, numbers the receipt and writes it together with its items and tax rows in
 * one transaction. Both entry points are static synchronized on the same class lock, so numbering
 * runs one receipt at a time within the process.
 */
package co.torrafen.fiskal.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Constants, enums and helpers shared by the whole app.
 */
public class Common {

    public static final String DBNAME = "fiskal.db";
    public static final String CERTIFIKAT_FILE_NAME = "certifikat.pfx";
    public static final String MONETA_FILE_NAME = "moneta.p12";

    /** work modes, the values of key_mode; every mode other than normal has its own database */
    public static final String MODE_NORMAL = "1";
    public static final String MODE_TRAINING = "2";
    public static final String MODE_DEMO_KAFIC = "3";
    public static final String MODE_DEMO_FRIZER = "4";
    public static final String MODE_DEMO_PLIN = "5";
    public static final String MODE_DEMO_AUTOPRAONA = "6";

    /** payment kinds (NaciniPlacanja.oznakaf), the CIS codes */
    public static final String NACINP_TIP_GOTOVINA = "G";
    public static final String NACINP_TIP_KARTICE = "K";
    public static final String NACINP_TIP_CEKOVI = "C";
    public static final String NACINP_TIP_TRANSAKCIJSKI = "T";
    public static final String NACINP_TIP_OSTALO = "O";

    /** analytics keys */
    public static final String FLURRY_DEMO_API_KEY = "demo";
    public static final String GA_PROPERTY_ID = "UA-00000000-0";
    public static final String EVENT_SETTINGS = "Postavke";
    public static final String EVENT_MATICNI = "Maticni podaci";
    public static final String EVENT_BRZI_UNOS = "Brzi unos";
    public static final String EVENT_FISKALIZACIJA = "Fiskalizacija";
    public static final String EVENT_GOOGLE_PRIJAVLJEN = "Google prijavljen";
    public static final String EVENT_MONETA = "Moneta";
    public static final String EVENT_PROMJENA_ADRESE = "Promjena adrese";
    public static final String EVENT_RACUN_FISKALIZIRAN = "Racun fiskaliziran";
    public static final String EVENT_REPORT = "Izvjestaj";
    public static final String EVENT_REPORT_SHARE = "Izvjestaj podijeljen";
    public static final String EVENT_RESTORE_BAZE = "Restore baze";
    public static final String EVENT_UVEZENI_PODACI = "Uvezeni podaci";
    public static final String EVENT_UVEZENI_PARAM_IZVOR = "izvor";
    public static final String EVENT_Z = "Z";
    public static final String EVENT_PARAM_TABLICA = "tablica";
    public static final String EVENT_PARAM_USPJEH = "uspjeh";
    public static final String EVENT_PARAM_DEMO = "demo";
    public static final String EVENT_PARAM_PRINTER = "printer";
    public static final String EVENT_PARAM_MODE = "nacin rada";
    public static final String EVENT_PARAM_FISKALIZACIJA_JIR_DOBIVEN = "jir dobiven";
    public static final String EVENT_PARAM_ARTIKLI = "artikli";
    public static final String EVENT_PARAM_GRUPE = "grupe";
    public static final String EVENT_PARAM_OPERATERI = "operateri";
    public static final String EVENT_PARAM_NACINI_PLACANJA = "nacini placanja";
    public static final String EVENT_PARAM_POREZNE_GRUPE = "porezne grupe";
    public static final String EVENT_PARAM_PARTNERI = "partneri";
    public static final String EVENT_PARAM_CONNECTION = "connection";
    public static final String EVENT_PARAM_SOCKET = "socket";
    public static final String EVENT_PARAM_DNEVNO = "dnevno";
    public static final String EVENT_PARAM_PERIODICKO = "periodicko";
    public static final String EVENT_PARAM_FISK_POKUSAJ = "fiskalizacija pokusaj";
    public static final String EVENT_PARAM_GOOGLE_POKUSAJ = "google pokusaj";
    public static final String EVENT_PARAM_IZVOZ_PODATAKA_POKUSAJ = "izvoz podataka pokusaj";
    public static final String EVENT_PARAM_UVOZ_PODATAKA_POKUSAJ = "uvoz podataka pokusaj";
    public static final String EVENT_PARAM_ZATVARANJE_POKUSAJ = "zatvaranje pokusaj";
    public static final String EVENT_PARAM_PROMJENA_ADRESE_POKUSAJ = "promjena adrese pokusaj";
    public static final String EVENT_PARAM_MOBITEL_Z = "mobitel z";
    public static final String EVENT_PARAM_NOVA_VERZIJA = "nova verzija";
    public static final String EVENT_PARAM_REGISTRIRANJE_ARTIKALA = "registriranje artikala";
    public static final String EVENT_PARAM_SORTIRANJE_ARTIKALA = "sortiranje artikala";
    public static final String EVENT_PARAM_STOLOVI = "stolovi";

    /**
     * Receipt printer drivers; the id stored in Printeri.driver is the ordinal.
     */
    public enum DriverPrinterTip {
        /**
         * The ordinal is the stored id, so the constants must keep their order and new drivers
         * must be added at the end.
         */
        GOOGLE_CLOUD, BIXOLON, FISKALPHONE, ZEBRA, USB, BLUETOOTH, BIXOLON2, PCL;

        /**
         * Display name, starting as the constant's own name; each enum constant exists once, so
         * setName changes it for every user.
         */
        private String name = name();

        public int getDriverId() {
            return ordinal();
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public static DriverPrinterTip fromId(int id) {
            // An id outside 0 to 7, the eight constants, throws ArrayIndexOutOfBoundsException.
            return values()[id];
        }
    }

    /** stored as the ordinal (Racuni.format_racuna, key_format_racuna) */
    public enum FormatRacuna {Maloprodajni, Veleprodajni}

    /** stored as the ordinal in Partneri */
    public enum PartnerStatus {UsustavuPDV, NijeUsustavuPDv, Privatni}

    /** reason for a zero VAT rate, stored as the ordinal in PorezneGrupe.pdv0razlog */
    public enum Pdv0Razlozi {Notused, OslobodjenoPoreza, OporezivanjeMarze, NePodlijezeOporezivanju}

    /** the work modes by their key_mode value */
    public enum Mode {
        NORMAL(MODE_NORMAL), TRAINING(MODE_TRAINING), DEMO_KAFIC(MODE_DEMO_KAFIC), DEMO_FRIZER(MODE_DEMO_FRIZER),
        DEMO_PLIN(MODE_DEMO_PLIN), DEMO_AUTOPRAONA(MODE_DEMO_AUTOPRAONA);

        private final String code;

        Mode(String code) {
            this.code = code;
        }

        /** null for an unknown code */
        public static Mode fromCode(String code) {
            // Linear search over the six modes; a null code matches none of them and gives null.
            for (Mode m : values()) {
                if (m.code.equals(code)) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * Logs the error and shows its message on the main thread, so services may call it too; with
     * no context it is only logged.
     */
    public static void showError(final Context context, Exception e) {
        // The error is logged in every case, with or without a context.
        Log.e("FiskalPhone", "error", e);
        if (context != null) {
            // Falls back to toString when the exception has no message, so the toast is never
            // empty.
            final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            // A Toast needs a thread with a looper, so it is posted to the main looper whatever
            // the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /** lower-case hex MD5 of the UTF-8 bytes */
    public static String md5(String s) {
        return DigestUtils.md5Hex(s);
    }

    public static String padLeft(String s, int length, char c) {
        StringBuilder sb = new StringBuilder();
        // Adds length minus s.length() copies of c: padLeft("7", 3, '0') is "007"; a string that
        // is already that long or longer comes back unchanged and is never cut.
        for (int i = s.length(); i < length; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }

    /** "Đurđa čaša" gives "Durda casa" */
    public static String removeDiacritics(String s) {
        // null comes back as null.
        if (s == null) {
            return null;
        }
        // đ and Đ have no Unicode decomposition, so NFD would leave them untouched; they are
        // mapped by hand first. NFD then splits letters such as č into c plus a combining mark,
        // and \p{M} removes the mark.
        String d = s.replace('đ', 'd').replace('Đ', 'D');
        return Normalizer.normalize(d, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** half up to the given decimal places: roundTo(2.345, 2) is 2.35 */
    public static double roundTo(double value, int decimalPlaces) {
        // Going through Double.toString keeps the decimal value as printed: new BigDecimal(2.345)
        // would hold the binary value just below 2.345 and round to 2.34.
        return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundCents(double value) {
        // roundCents(1.005) gives 1.01 because of the string conversion in roundTo.
        return roundTo(value, 2);
    }

    /** Closes c if there is one; a failing close is only logged. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long roundToLong(double value) {
        // Rounds halves away from zero. Math.round rounds halves up, so Math.round(-2.5) is -2,
        // while here -2.5 becomes -Math.round(2.5) = -3. A negative amount therefore rounds to the
        // same size as its positive counterpart.
        return value < 0 ? -Math.round(-value) : Math.round(value);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Copies until read returns -1 at the end of the stream; neither stream is flushed or
        // closed here.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, counts as offline.
        return info != null && info.isConnected();
    }

    /** true when an app takes an SMS to write */
    public static boolean hasSmsApp(Context context) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // An "smsto:" URI with no number only asks whether some activity can handle it.
        return sms.resolveActivity(context.getPackageManager()) != null;
    }

    /** files that other apps read (mail attachments) */
    public static File getCacheFolder(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache folder is used then.
        return dir != null ? dir : context.getCacheDir();
    }

    /** files waiting for an upload or a printer (spool files of PrintJobs) */
    public static File getUploadsDir(Context context) {
        return dir(context.getFilesDir(), "uploads");
    }

    /** reports shared with other apps */
    public static File getShareDir(Context context) {
        return dir(getCacheFolder(context), "share");
    }

    /** exports of Z reports */
    public static File getBackupDir(Context context) {
        return dir(context.getFilesDir(), "backup");
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        // Creates the folder and any missing parents when absent; an existing folder is left as it
        // is.
        dir.mkdirs();
        return dir;
    }

    /** mount points of external storage, the primary first; empty when none is mounted */
    public static String[] getExternalStorageMounts() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new String[0];
        }
        // Only the primary storage path is ever returned.
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }

    /**
     * Deletes cached files last changed before olderThan (milliseconds).
     */
    public static void cleanCache(Context context, DaoSession session, long olderThan) {
        // Only the cache folder is cleaned; session is not used.
        deleteOlder(getCacheFolder(context), olderThan);
    }

    private static void deleteOlder(File dir, long olderThan) {
        // listFiles gives null for a path that is not a readable folder, so a missing folder is
        // simply skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are cleaned by age, recursively, but the folders themselves are never
                // removed.
                deleteOlder(f, olderThan);
            } else if (f.lastModified() < olderThan) {
                f.delete();
            }
        }
    }

    /**
     * Deletes the files in the uploads folder that no print job refers to.
     */
    public static void cleanOrphanSpoolFiles(Context context, DaoSession session) {
        Set<String> used = new HashSet<String>();
        // Every job's path is collected before any file is looked at, so only files no job points
        // to are candidates.
        for (PrintJobs job : session.getPrintJobsDao().loadAll()) {
            // Both sides are compared as absolute paths, so a job that stores a relative path
            // still protects its file.
            used.add(new File(job.getFilePath()).getAbsolutePath());
        }
        File[] files = getUploadsDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files directly inside uploads are considered; subfolders and their
            // contents are left alone.
            if (f.isFile() && !used.contains(f.getAbsolutePath())) {
                f.delete();
            }
        }
    }

    /**
     * Saves a receipt of the order items: the next number of the device (npu) in the year, the
     * totals with the document discount (popust, percent) applied, the protected code of the
     * certificate, the items, and the VAT and PNP bases per rate. Quantities are in hundredths and
     * prices in cents, tax rates in hundredths of a percent; prices include the taxes.
     */
    public static synchronized Racuni saveRacun(Context context, FiskalCertificate cert, DaoSession session,
            List<Narudzbe> narudzbe, Long idOperatera, long idNacinaPlacanja, Date datum, Long idPartnera,
            double popust, int rokPlacanja, String oznakaNpu, boolean storno, FormatRacuna format,
            String napomena, Long idMoneta, Boolean reverseCharge) throws FiskalCertificate.FiskalCertificateException {
        List<RacuniStavke> stavke = new ArrayList<RacuniStavke>();
        for (Narudzbe n : narudzbe) {
            PorezneGrupe pg = n.getTaxGroup();
            Artikli a = n.getArticle();
            // Each order line becomes an unsaved item with a null id, and its receipt id is set
            // later in save. A line without an article gets a null unit, code and article id, no
            // deposit, and its own price as the list price. The deposit is the article's per-unit
            // amount times the quantity in hundredths: a deposit of 50 with quantity 300 gives
            // 150.
            stavke.add(new RacuniStavke(null, n.getQuantity(), n.getPrice(), pg.getStopaPdv(), pg.getStopaPnp(),
                    a == null ? null : a.getJmj(), a == null ? null : a.getSifra(), n.getOpis(), n.getDiscountPercent(),
                    a == null ? 0 : roundToLong(a.getPovratnaNaknada() * n.getQuantity() / 100.0), null,
                    a == null ? null : a.getId(), pg.getId(), pg.getPdv0razlog(), a == null ? n.getPrice() : a.getCijena()));
        }
        Racuni racun = new Racuni();
        racun.setStorniran(storno);
        racun.setIdOperateri(idOperatera);
        racun.setIdNaciniPlacanja(idNacinaPlacanja);
        // The payment code is copied from the payment method row onto the receipt.
        racun.setNacinPlacanja(session.getNaciniPlacanjaDao().load(idNacinaPlacanja).getOznakaf());
        racun.setIdPartneri(idPartnera);
        racun.setPopustPosto(popust);
        racun.setOdgodaPlacanja(rokPlacanja);
        racun.setFormat_racuna(format.ordinal());
        racun.setNapomena2(napomena);
        racun.setIdMoneta(idMoneta);
        // A null reverseCharge counts as false.
        racun.setReverseCharge(reverseCharge != null && reverseCharge);
        // Number, date, totals, tax rows and the protected code are all added in save.
        return save(context, cert, session, racun, stavke, datum, oznakaNpu);
    }

    /**
     * Saves the cancelling receipt of racun: its items with the opposite quantities, under the next
     * number, with the reason; racun is marked as cancelled and points at it.
     */
    public static synchronized Racuni createStorno(Context context, FiskalCertificate cert, DaoSession session,
            Long idOperatera, Date datum, Racuni racun, String razlog) throws FiskalCertificate.FiskalCertificateException {
        List<RacuniStavke> stavke = new ArrayList<RacuniStavke>();
        for (RacuniStavke s : racun.getRacuniStavkeList()) {
            // Quantities and deposits are negated while prices and rates are kept, so every total
            // save computes comes out as the negative of the original's: quantity 200 at 500 cents
            // gives -1000 instead of 1000.
            stavke.add(new RacuniStavke(null, -s.getQuantity(), s.getPrice(), s.getTaxRate(), s.getSurchargeRate(),
                    s.getJmj(), s.getSifra(), s.getOpis(), s.getDiscountPercent(), -s.getPovratnaNaknada(), null,
                    s.getIdArtikli(), s.getIdPorezneGrupe(), s.getPdv0razlog(), s.getListCijena()));
        }
        Racuni storno = new Racuni();
        storno.setIdOperateri(idOperatera);
        storno.setIdNaciniPlacanja(racun.getIdNaciniPlacanja());
        storno.setNacinPlacanja(racun.getNacinPlacanja());
        storno.setIdPartneri(racun.getIdPartneri());
        // The document discount is copied, so the negated lines are reduced by the same factor as
        // the originals.
        storno.setPopustPosto(racun.getPopustPosto());
        storno.setFormat_racuna(racun.getFormat_racuna());
        storno.setReverseCharge(racun.getReverseCharge());
        storno.setIdStorniranog(racun.getId());
        storno.setRazlogStorna(razlog);
        // The cancelling receipt is numbered under the original receipt's oznakaNpu.
        save(context, cert, session, storno, stavke, datum, racun.getOznakaNpuString());
        // The original is updated only after save has inserted the cancelling receipt, so the id
        // stored in it is the generated one.
        racun.setStorniran(true);
        racun.setIdStorna(storno.getId());
        session.getRacuniDao().update(racun);
        return storno;
    }

    private static Racuni save(Context context, FiskalCertificate cert, final DaoSession session, final Racuni racun,
            final List<RacuniStavke> stavke, Date datum, String oznakaNpu) throws FiskalCertificate.FiskalCertificateException {
        FiskalPreferences prefs = FiskalPreferences.getInstance(context);
        // The document discount as a factor: popust 10 gives 0.9.
        double faktor = 1.0 - racun.getPopustPosto() / 100.0;
        double ukupno = 0, povratna = 0, oslobodjeno = 0, nePodlijeze = 0, marza = 0;
        // Tax bases keyed by rate; a TreeMap keeps the rates in ascending order, so the tax rows
        // are inserted in rate order.
        final TreeMap<Integer, Double> pdv = new TreeMap<Integer, Double>();
        final TreeMap<Integer, Double> pnp = new TreeMap<Integer, Double>();
        for (RacuniStavke s : stavke) {
            // Line amount in cents after the line and document discounts: quantity 150 at 1000
            // cents with a 10% line discount and no document discount gives 150 * 1000 * 0.9 / 100
            // = 1350. It stays a double until the final rounding.
            double bruto = s.getQuantity() * s.getPrice() * (1.0 - s.getDiscountPercent() / 100.0) / 100.0 * faktor;
            ukupno += bruto;
            povratna += s.getPovratnaNaknada();
            Integer razlog = s.getPdv0razlog();
            // A zero-rate line with one of these reasons goes only into its own total and adds
            // nothing to the VAT or PNP bases.
            if (razlog != null && razlog == Pdv0Razlozi.OslobodjenoPoreza.ordinal()) {
                oslobodjeno += bruto;
            } else if (razlog != null && razlog == Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) {
                nePodlijeze += bruto;
            } else if (razlog != null && razlog == Pdv0Razlozi.OporezivanjeMarze.ordinal()) {
                marza += bruto;
            } else {
                // Prices include both taxes, so the base divides out their sum: 1350 at rate 2500
                // and surcharge 300 (25% and 3%) gives 1350 / 1.28 = 1054.6875, which is added
                // under both rates. A null reason and Notused both take this branch.
                double osnovica = bruto / (1.0 + (s.getTaxRate() + s.getSurchargeRate()) / 10000.0);
                add(pdv, s.getTaxRate(), osnovica);
                // A PNP row appears only for rates above zero, while a VAT row is kept even at
                // rate 0.
                if (s.getSurchargeRate() > 0) {
                    add(pnp, s.getSurchargeRate(), osnovica);
                }
            }
        }
        // Every save gets a fresh random UUID.
        racun.setUuid(UUID.randomUUID().toString());
        racun.setDatumVrijeme(datum);
        racun.setOznakaPP(prefs.getString(R.string.key_oznaka_pp, R.string.default_oznaka_pp));
        racun.setOznakaNpuString(oznakaNpu);
        // Looks up the Npu row with that label; when none exists, the receipt keeps only the label
        // and a null reference.
        List<Npu> npu = session.getNpuDao().queryBuilder().where(NpuDao.Properties.OznakaNpu.eq(oznakaNpu)).limit(1).list();
        racun.setOznakaNpu(npu.isEmpty() ? null : npu.get(0).getId());
        // Passes datum.getYear(), which java.util.Date gives as the year minus 1900, together with
        // the configured first number and the label.
        racun.setOznakaRacuna(FiskalCertificate.nextRacunBroj(session,
                prefs.getLongResDefault(R.string.key_oznaka_prvog_racuna, R.string.default_oznaka_prvog_racuna),
                oznakaNpu, datum.getYear()));
        racun.setPdvJeUsustavu(prefs.getBoolean(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu));
        racun.setR1r2(prefs.getIntResDefault(R.string.key_r1r2, R.string.default_r1r2));
        // Sums are rounded once each, here, not line by line: half-cent line amounts add up before
        // rounding.
        racun.setUkupanIznos(roundToLong(ukupno));
        racun.setPovratnaNaknada(roundToLong(povratna));
        // The amount to pay adds the deposits to the total: 1350 plus 150 gives 1500.
        racun.setUkupanIznosZaPlatiti(roundToLong(ukupno + povratna));
        racun.setIznosOslobodjenPdv(roundToLong(oslobodjeno));
        racun.setIznosKojiNePodlijeze(roundToLong(nePodlijeze));
        racun.setIznosMarze(roundToLong(marza));
        racun.setValuta2("");
        // buildZastitniKod gets racun with its number, date, premises label and totals already
        // set, and it runs before the insert.
        racun.setZastitniKod(cert.buildZastitniKod(racun, prefs));
        // The receipt, its items and its tax rows are written in one transaction, so if any insert
        // fails, none of them is saved.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // insert returns the new key, and the items and tax rows need it as their receipt
                // id.
                long id = session.getRacuniDao().insert(racun);
                for (RacuniStavke s : stavke) {
                    s.setIdRacuni(id);
                }
                session.getRacuniStavkeDao().insertInTx(stavke);
                for (Integer stopa : pdv.keySet()) {
                    // Each base is rounded to whole cents on its own row: 1054.6875 is stored as
                    // 1055.
                    session.getRacuniPdvDao().insert(new RacuniPdv(null, roundToLong(pdv.get(stopa)), stopa, id));
                }
                for (Integer stopa : pnp.keySet()) {
                    session.getRacuniPnpDao().insert(new RacuniPnp(null, roundToLong(pnp.get(stopa)), stopa, id));
                }
            }
        });
        return racun;
    }

    private static void add(TreeMap<Integer, Double> sums, int stopa, double iznos) {
        Double s = sums.get(stopa);
        // The first amount for a rate starts its sum, and later ones add to it.
        sums.put(stopa, s == null ? iznos : s + iznos);
    }
}
