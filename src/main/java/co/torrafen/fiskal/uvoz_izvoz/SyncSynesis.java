/*
 * Reads and writes fixed-width text in windows-1250. writeArticles writes one line per non-deleted
 * article. export writes one line per article, price, rate and exemption reason sold within a Z
 * recapitulation. parseStream picks the short or long article layout from the first line, then
 * hands each line to parseArticleLine, which maps it onto article and tax-group rows through the
 * SyncData helpers. padNumber zero-pads numeric fields and rejects values too wide for their
 * field.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.database.Cursor;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncSynesis extends SyncData {
    /**
     * Charset.forName throws UnsupportedCharsetException if the platform lacks this charset. That
     * is why the methods using it declare that exception.
     */
    public static final String CHARSET_SYNESIS = "windows-1250";

    public SyncSynesis(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    public String getFilePrefix() {
        return "Itemcash";
    }


    @Override
    public String getFileSuffix() {
        return ".txt";
    }

    /**
     * Writes each line as code 13, name 25 and unit 5 characters, truncated or space-padded by
     * %-N.Ns. Then come price 10, tariff 1, VAT class 1, tax group id 5 and VAT rate 4 characters.
     * Closing the writer at the end also closes outputStream.
     */
    public void writeArticles(OutputStream outputStream, boolean simplified) throws IOException, UnsupportedCharsetException {
        ArtikliDao dao = daoSession.getArtikliDao();
        List<Artikli> artikli = dao.queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).list();
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, Charset.forName(CHARSET_SYNESIS));
        for (Artikli a : artikli) {
            String jmj = a.getJmj();
            if (jmj == null) jmj = "";
            // The code column holds the article code.
            String sifra = a.getSifra();
            if (sifra == null) sifra = "";
            String naziv = a.getNaziv();
            if (naziv == null) naziv = "";
            int stopaPdv = a.getPorezneGrupe().getStopaPdv();
            Integer razlog_oslobodjenja_pdv = a.getPorezneGrupe().getPdv0razlog();
            int pdvRazred;
            // With no exemption reason, or Notused, the VAT class comes from the rate: 500 gives
            // 5, 1000 gives 4, 2500 gives 1. Any other rate throws. For example, rate 1000 is
            // written as class 4.
            if (razlog_oslobodjenja_pdv == null || razlog_oslobodjenja_pdv == Common.Pdv0Razlozi.Notused.ordinal())
                switch (stopaPdv) {
                    case 500:
                        pdvRazred = 5;
                        break;
                    case 1000:
                        pdvRazred = 4;
                        break;
                    case 2500:
                        pdvRazred = 1;
                        break;
                    default:
                        throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNepoznata_stopa_pdv_za_sysnesis) + stopaPdv + " " + a.getNaziv());
                }
            else {
                // NePodlijezeOporezivanju gives class 3. OslobodjenoPoreza and OporezivanjeMarze
                // both give class 2. Any other reason throws.
                if (razlog_oslobodjenja_pdv==Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal())
                    pdvRazred = 3;    // nije u sustavu
                else
                if (razlog_oslobodjenja_pdv==Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal()) pdvRazred = 2;   // izuzeto
                else if (razlog_oslobodjenja_pdv == Common.Pdv0Razlozi.OporezivanjeMarze.ordinal()) pdvRazred = 2;   // izuzeto
                    else throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNepoznat_razlog_neoporezivanja)+ razlog_oslobodjenja_pdv);
            }
            int tarifa = 1;
            // 1 when the group has no PNP rate, otherwise 2. On import, a short line reads 1 back
            // as PNP 0 and any other digit as 3000.
            int broj_alt_ric_poreza = a.getPorezneGrupe().getStopaPnp()==0 ? 1 : 2;
            // 1 when the article has no refund fee, otherwise 2. The long tail then carries the
            // fee itself in 6 digits.
            int pn = a.getPovratnaNaknada()==0 ? 1 : 2;

             // For example, code "A1" becomes "A1" plus 11 spaces. Price 1250 becomes
             // "0000001250", and rate 2500 stays "2500".
             writer.append(
                    String.format("%-13.13s%-25.25s%-5.5s%s%1d%1d%s%s",
                            sifra, naziv, jmj,
                            padNumber(a.getCijena(),10),
                            tarifa,
                            pdvRazred,
                            padNumber(a.getPorezneGrupe().getId(),5), // OrdinalniBrojStope
                            padNumber(stopaPdv,4)
                            ));
            // The simplified tail is one digit and matches parseStream's short pattern; the full
            // tail is seven digits and matches the long pattern.
            if (simplified) writer.append(String.format("%1d",broj_alt_ric_poreza));
            else writer.append(String.format("%1d%s",pn, padNumber(a.getPovratnaNaknada(),6)));
            // Lines end with a bare carriage return. BufferedReader.readLine accepts \r, \n or
            // \r\n, so parseStream can read these lines back.
            writer.append("\r");
        }
        writer.close();
    }

    @Override
    public void export(Z rekapitulacija, OutputStream outputStream) throws IOException, UnsupportedCharsetException {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, Charset.forName(CHARSET_SYNESIS));
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        // The ddMMyyyy date (8 digits) is followed by the Z id padded to 7 digits. For example, id
        // 42 adds "0000042".
        String key = sdf.format(rekapitulacija.getZaDatum()) + String.format("%07d",rekapitulacija.getId());
        writer.append(key);
        writer.append("\r\n");
        // Sums each group's sold items. The amount is quantity times list price divided by 100 and
        // rounded. The VAT removes the refund fee, divides by (1 + PDV + PNP rates divided by
        // 10000), then multiplies by the PDV rate. For example, 100 × 1250 / 100 = 1250, divided
        // by 1.25 gives 1000, times 0.25 gives 250 when STOPA_PDV is 2500. The discount combines
        // the list-to-sold price difference with item and bill percentages applied
        // multiplicatively.
        String sql = "select  racuni_stavke.STOPA_PDV,artikli.jmj,artikli.sifra,artikli.naziv, racuni_stavke.list_cijena cijena_sa_pdv,racuni_stavke.pdv0razlog,sum(racuni_stavke.kolicina) kolicina,"
                + "sum(round( racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos_sa_pdv, "
                + "sum(round( racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.povratna_naknada)/100.0 / (1+racuni_stavke.STOPA_PDV/100.0/100.0+racuni_stavke.STOPA_PNP/100.0/100.0)*racuni_stavke.STOPA_PDV/100.0/100.0 )) iznos_pdv, "
                + "sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 +racuni_stavke.kolicina*racuni_stavke.cijena* (1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta"
                + " from (( racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id )"
                + " join racuni on (racuni._id = racuni_stavke.ID_RACUNI))"
                + " left join z on (racuni.id_Z = z._id)"
                + " where z._id=" + rekapitulacija.getId()
                + " group by racuni_stavke.STOPA_PDV, artikli.jmj, artikli.sifra, artikli.naziv, racuni_stavke.list_cijena, racuni_stavke.pdv0razlog"
                + " order by naziv ";
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
        try {
        while (cursor.moveToNext()) {
            long stopa = cursor.getLong(0);
            String jmj = cursor.getString(1);
            if (jmj==null) jmj="";
            String sifra = cursor.getString(2);
            if (sifra==null) sifra="";
            String naziv = cursor.getString(3);
            if (naziv==null) naziv="";
            // A code over 13 characters throws instead of being cut by %-13.13s as it would be
            // otherwise. Names and units are truncated silently.
            if (sifra.length() > 13) {
                throw new IndexOutOfBoundsException(FiskalApplicationBase.getResourceString(R.string.errSifra_artikla_za_synesis_ne_smije_biti_duza_od_13_znakova));
            }
            long cijena_s_popustom = cursor.getLong(4); // L_CIJENA
            int razlog_oslobodjenja_pdv;
            // A NULL reason counts as Notused and so ends up as class 1 below.
            if (cursor.isNull(5)) razlog_oslobodjenja_pdv = Common.Pdv0Razlozi.Notused.ordinal();
            else razlog_oslobodjenja_pdv = cursor.getInt(5);
            int razlog_neoporezivanja;
            // Any reason other than these two, including OporezivanjeMarze, gives 1 here, whereas
            // writeArticles writes 2 for OporezivanjeMarze.
            if (razlog_oslobodjenja_pdv==Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) razlog_neoporezivanja = 3;    // nije u sustavu
            else if (razlog_oslobodjenja_pdv==Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal()) razlog_neoporezivanja = 2;   // izuzeto
                else razlog_neoporezivanja = 1;  // je u sustavu
            // The summed quantity is read as a whole number and multiplied by 10. For example, 3
            // is written as "0000000030".
            long kolicina = (long) (cursor.getLong(6)*10);
            long iznos_sa_pdv = cursor.getLong(7);
            long iznos_pdv = cursor.getLong(8);
            long popust = cursor.getLong(9);

            // Each line is code 13, name 25, unit 5, a literal 1, quantity 10, price 10, amount
            // 12, VAT 10, discount 10, class 1, five spaces and rate 4 characters.
            writer.append(
                    String.format("%-13.13s%-25.25s%-5.5s%1d%s%s%s%s%s%1d     %s",
                            sifra, naziv, jmj, 1,
                            padNumber(kolicina, 10),
                            padNumber(cijena_s_popustom, 10),
                            padNumber(iznos_sa_pdv, 12),
                            padNumber(iznos_pdv, 10),
                            padNumber(popust, 10),
                            razlog_neoporezivanja,
                            padNumber(stopa,4))
            );
            writer.append("\r\n");
        }
        } finally {
            cursor.close();
        }
        writer.close();
    }


    /**
     * Zero-pads to totalLength and throws when the result is longer. For example, 1250 at width 10
     * gives "0000001250", while 123456 at width 5 gives six characters and throws. For a negative
     * value the minus sign counts toward the width: -12 at width 5 gives "-0012".
     */
    private static String padNumber(long number, int totalLength) {
        String result = String.format("%0" + totalLength + "d",number);
        if (result.length() > totalLength) {
            throw new IllegalArgumentException(String.format(FiskalApplicationBase.getResourceString(R.string.errBroj_je_prevelik_1d_max_znamenki_2d),number,totalLength));
        }
        return result;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public void parseStream(InputStream source, boolean clearExisting) throws IOException, UnsupportedCharsetException {
        DeleteStoMozes deleteStoMozes = new DeleteStoMozes(daoSession);
        // With clearExisting set, existing articles, groups and tax groups go through the deletion
        // helpers before any line is read. All of this runs inside importFile's transaction.
        if (clearExisting) {
            deleteStoMozes.deleteArtikli();
            deleteStoMozes.deleteGrupe();
            deleteStoMozes.deletePorezneGrupe();
        }
        Log.v("FiskalPhone", "učitavam Synesis artikle");
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;

        inputStreamReader = new InputStreamReader(source, Charset.forName(CHARSET_SYNESIS));
        bufferedReader = new BufferedReader(inputStreamReader);

        ArtikliDao dao = daoSession.getArtikliDao();
        String line;
        // Whole-line matches. The price is 10 digits, or a minus sign and 9 digits. A short line
        // is 65 characters ending in one digit from 1 to 5. A long line is 71 characters ending in
        // a digit from 1 to 3 plus a 6-digit refund fee.
        Pattern patternRegularKratki = Pattern.compile("(.{13})(.{25})(.{5})(-\\d{9}|\\d{10})([1-3])([1-5])(.{5})(\\d{4})([1-5])$");
        Pattern patternRegularDugi   = Pattern.compile("(.{13})(.{25})(.{5})(-\\d{9}|\\d{10})([1-3])([1-5])(.{5})(\\d{4})([1-3])(\\d{6})$");
        Pattern aktivnipattern = null;
        boolean kratki = false;
        int redni_broj_artikla = 0;
        while ((line = bufferedReader.readLine()) != null) {
            redni_broj_artikla++;
            // The first line fixes the layout for the whole file; a later line in the other layout
            // fails in parseArticleLine. An empty file changes nothing beyond any clearing.
            if (aktivnipattern==null) {
                if (patternRegularKratki.matcher(line).matches())  {
                    aktivnipattern = patternRegularKratki;
                    kratki=true;
                }
                else if (patternRegularDugi.matcher(line).matches())  {
                    aktivnipattern = patternRegularDugi;
                    kratki=false;
                }
                else {
                    throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNeispravna_linija_u_ulaznoj_datoteci_)+" "+redni_broj_artikla + " " + line);
                }
            }
            // New articles were already inserted by getOrCreateArticle. This update persists the
            // fields and cleared flags set in parseArticleLine.
            dao.update(parseArticleLine(kratki, aktivnipattern, line, redni_broj_artikla));
        }

        bufferedReader.close();
        inputStreamReader.close();
        source.close();
    }


    /**
     *
     * @param jeliKratki jeli parsira u kratkom formatu
     * @param pattern  patern koji odgovara formatu (dugom ili kratkom)
     * @param line tekst za parsiranje
     * @param redni_broj_artikla redni broj artikla
     * @return Artikli
     */
    protected Artikli parseArticleLine(boolean jeliKratki, Pattern pattern, String line, int redni_broj_artikla) {


        Matcher matcher = pattern.matcher(line);

        if (!matcher.matches())
            throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNeispravna_linija_u_ulaznoj_datoteci_)+" "+redni_broj_artikla + " " + line);

        String sifra = matcher.group(1).trim();
        String naziv = matcher.group(2).trim();
        String jmj = matcher.group(3).trim();
        // Long.parseLong accepts the leading minus, so "-000001250" reads as -1250.
        long cijena = Long.parseLong(matcher.group(4));
        int tarifa = Integer.parseInt(matcher.group(5));
        // Only 2 and 3 map to an exemption reason below; 1, 4 and 5 leave it null. The VAT rate
        // itself comes from group 8.
        int pogodba2  = Integer.parseInt(matcher.group(6));
        String ari = matcher.group(7);
        int stopaPdv = Integer.parseInt(matcher.group(8));  // postotakpdvanivsta
        int stopaPnp = 0;
        long pn = 0;
        if (jeliKratki) {
            int broj_alt_ric_poreza = Integer.parseInt(matcher.group(9));
            // A short line has no refund fee field, so pn stays 0.
            stopaPnp = broj_alt_ric_poreza==1 ? 0 : 3000 ; // 1 = bez PNP-a
        }
        else {
            Integer.parseInt(matcher.group(9));
            pn = Long.parseLong(matcher.group(10));
        }

        // An article with the same code is reused and overwritten. A blank code always creates a
        // new article.
        Artikli a = super.getOrCreateArticle(sifra);
        a.setBojaPozadine((Integer)null);
        a.setBojaTeksta((Integer)null);
        a.setCijena(cijena);
        a.setFavoritRedoslijed(0);
        a.setJmj(jmj);
        a.setNazivAndUpper(naziv);
        a.setNazivZaTipku((String)null);
        // The display order is the 1-based line number in the file.
        a.setRedoslijed(redni_broj_artikla);
        a.setUvijekUnosKolicine(false);
        a.setPovratnaNaknada(pn);
        Integer razlog_oslobodjenja_pdv=null;
        if (pogodba2==2) razlog_oslobodjenja_pdv = Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal();
        if (pogodba2==3) razlog_oslobodjenja_pdv = Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal();

        // The tax group is found or created from the rates and reason with an auto-built name.
        Long id_porezne_grupe = getOrCreateTaxGroup(null, stopaPdv, stopaPnp, razlog_oslobodjenja_pdv);
        a.setIdPorezneGrupe(id_porezne_grupe);

        // If the article points to a stored group, that group is marked not deleted and changed
        // and written through the session.
        Long id_grupe=a.getIdGrupe();
        Grupe grupa = (Grupe) daoSession.getGrupeDao().load(id_grupe);
        if (grupa!=null) {
            grupa.setDeleted(false);
            grupa.setChanged(true);
            daoSession.update(grupa);
        }

        return a;
    }
}
