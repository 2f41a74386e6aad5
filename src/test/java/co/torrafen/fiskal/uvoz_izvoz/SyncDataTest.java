/*
 * Checks SyncData imports and the native XML writer against the application's database. One
 * master-data document is imported to check each table. It is then written out as a backup and
 * restored over a changed price. A closing (Z) with one receipt is exported and parsed back into
 * the model classes with the Simple XML Persister. A fixed-width Synesis file is checked to import
 * all or nothing.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementRacun;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementZ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {
    /**
     * One article with its group and a tax group holding 25 % VAT and 3 % PNP in hundredths, plus
     * one payment method, one administrator operator and one partner.
     */
    static final String MATICNI = "<elementMaticni>"
            + "<artikli><elementArtikl><sifra>K1</sifra><naziv>Kava</naziv><cijena>1000</cijena><jmj>kom</jmj>"
            + "<grupa><sifra>G1</sifra><naziv>Pića</naziv></grupa>"
            + "<porezna_grupa><naziv>PDV 25%</naziv><stopa_pdv>2500</stopa_pdv><stopa_pnp>300</stopa_pnp></porezna_grupa>"
            + "</elementArtikl></artikli>"
            + "<nacini_placanja><elementNacinPlacanja><sifra>N9</sifra><oznaka>Bon</oznaka></elementNacinPlacanja></nacini_placanja>"
            + "<operateri><elementOperater><sifra>O1</sifra><oznaka>Ana</oznaka><admin>true</admin><lozinka>12</lozinka></elementOperater></operateri>"
            + "<partneri><elementPartner><sifra>P1</sifra><naziv>Firma d.o.o.</naziv><oib>12345678903</oib><adresa>Ilica 1</adresa></elementPartner></partneri>"
            + "</elementMaticni>";

    private DaoSession session;

    @Before
    public void setUp() {
        session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /**
     * Rows flagged Deleted are left out, so only live articles count.
     */
    private List<Artikli> artikli() {
        return session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).list();
    }

    @Test
    public void nativeXmlImportReplacesTheMasterData() throws Exception {
        // After the import the file's article is the only live one, with its group and tax group
        // built from the nested elements.
        SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session)
                .importFile(new ByteArrayInputStream(MATICNI.getBytes(StandardCharsets.UTF_8)), true);

        List<Artikli> artikli = artikli();
        assertEquals(1, artikli.size());
        Artikli kava = artikli.get(0);
        assertEquals("Kava", kava.getNaziv());
        assertEquals(1000, kava.getCijena());
        assertEquals("Pića", kava.getGrupe().getNaziv());
        assertEquals(2500, kava.getPorezneGrupe().getStopaPdv());
        assertEquals(300, kava.getPorezneGrupe().getStopaPnp());

        // The payment method is found by its code N9 among the live rows, not by position, since
        // other methods may also be present.
        NaciniPlacanja bon = session.getNaciniPlacanjaDao().queryBuilder()
                .where(NaciniPlacanjaDao.Properties.Deleted.notEq(true), NaciniPlacanjaDao.Properties.Sifra.eq("N9")).unique();
        assertEquals("Bon", bon.getOznaka());
        // the file brings an administrator, so the operators are replaced
        List<Operateri> operateri = session.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.notEq(true)).list();
        assertEquals(1, operateri.size());
        assertEquals("Ana", operateri.get(0).getOznaka());
        assertTrue(operateri.get(0).getAdmin());
        // Partners are looked up by code without the Deleted filter.
        Partneri firma = session.getPartneriDao().queryBuilder().where(PartneriDao.Properties.Sifra.eq("P1")).unique();
        assertEquals("Firma d.o.o.", firma.getNaziv());
        assertEquals("12345678903", firma.getOib());
        assertEquals("Ilica 1", firma.getAdresa());
    }

    @Test
    public void backupWrittenAsXmlRestoresTheSameMasterData() throws Exception {
        SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session)
                .importFile(new ByteArrayInputStream(MATICNI.getBytes(StandardCharsets.UTF_8)), true);
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // The backup is written from the database as it stands right after the import.
        new SyncXmlNative(session).write(backup);

        // the data changes after the backup; restoring brings the backup's values back
        Artikli kava = artikli().get(0);
        // The price goes from 1000 to 1500. Restoring the backup must bring 1000 back and still
        // leave a single live article, not a second copy.
        kava.setCijena(1500);
        session.getArtikliDao().update(kava);
        SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session)
                .importFile(new ByteArrayInputStream(backup.toByteArray()), true);

        List<Artikli> artikli = artikli();
        assertEquals(1, artikli.size());
        assertEquals(1000, artikli.get(0).getCijena());
        assertEquals("Pića", artikli.get(0).getGrupe().getNaziv());
        assertEquals("Bon", session.getNaciniPlacanjaDao().queryBuilder()
                .where(NaciniPlacanjaDao.Properties.Deleted.notEq(true), NaciniPlacanjaDao.Properties.Sifra.eq("N9")).unique().getOznaka());
    }

    @Test
    public void closingExportCarriesItsReceiptsWithTheirItems() throws Exception {
        // The closing gets one receipt, number 7 with a total of 2500, and one item whose quantity
        // field is 2000. valuta2 is set to an empty string.
        Z z = new Z(null, new Date(), new Date(), new Date(), null, null);
        session.getZDao().insert(z);
        Racuni racun = new Racuni();
        racun.setIdZ(z.getId());
        racun.setUuid("r-1");
        racun.setOznakaRacuna(7L);
        racun.setUkupanIznos(2500);
        racun.setValuta2("");
        Date izdan = new Date();
        racun.setDatumVrijeme(izdan);
        session.getRacuniDao().insert(racun);
        Artikli kava = new Artikli();
        kava.setNaziv("Kava");
        kava.setCijena(1250);
        session.getArtikliDao().insert(kava);
        session.getRacuniStavkeDao().insert(new RacuniStavke(null, 2000, 1250, 2500, 0, "kom", "K1", "Kava", 0, 0,
                racun.getId(), kava.getId(), null, null, 1250));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // export writes the closing with its receipts. The bytes are parsed back into ElementZ, so
        // the checks read the model rather than the text.
        new SyncXmlNative(session).export(z, out);

        ElementZ zakljucak = new Persister().read(ElementZ.class, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Long.valueOf(2500), zakljucak.getUkupno_racuna());
        ElementRacun procitan = zakljucak.getRacuni().get(0);
        assertEquals("r-1", procitan.getUuid());
        assertEquals(Long.valueOf(7), procitan.getOzn_racuna());
        assertEquals("Kava", procitan.getStavke().get(0).getOpis());
        assertEquals(Long.valueOf(2000), procitan.getStavke().get(0).getKolicina());
        // as the developer screen's "Račun iz XML loga" reads a logged receipt back
        assertEquals("Kava", procitan.getStavke().get(0).getArtikl().getNaziv());
        // The date is written in whole seconds with a numeric zone offset, so both sides are
        // compared in seconds and the milliseconds drop out.
        assertEquals(izdan.getTime() / 1000,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(procitan.getDatum_vrijeme()).getTime() / 1000);
    }

    /**
     * Builds one Synesis line. The code is padded to 13, the name to 25 and the unit to 5, then
     * come the price as 10 zero-padded digits, the digits 1 and 1, 00001, the rate as 4 digits, a
     * 1 and a carriage return. Example: synesis(S1, Sok, 1500, 2500) gives S1 plus 11 spaces, Sok
     * plus 22 spaces, kom plus 2 spaces, 0000001500, 11, 00001, 2500, 1.
     */
    private static String synesis(String sifra, String naziv, long cijena, int stopa) {
        return String.format("%-13s%-25s%-5s%010d%d%d%-5s%04d%d\r", sifra, naziv, "kom", cijena, 1, 1, "00001", stopa, 1);
    }

    @Test
    public void synesisFileWithABadLineIsRejectedWhole() throws Exception {
        int prije = artikli().size();
        // The second line does not fit the layout. The error names its line number and text, and
        // the valid first line is not stored either.
        String datoteka = synesis("S1", "Sok", 1500, 2500) + "ovo nije artikl\r";
        try {
            // The file is encoded as windows-1250.
            SyncData.create(SyncData.FileSetType.SYNESIS, session)
                    .importFile(new ByteArrayInputStream(datoteka.getBytes(Charset.forName("windows-1250"))), false);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(" 2 ovo nije artikl"));
        }
        assertEquals(prije, artikli().size());

        // The same good line on its own imports, with its price and a tax group at rate 2500.
        SyncData.create(SyncData.FileSetType.SYNESIS, session)
                .importFile(new ByteArrayInputStream(synesis("S1", "Sok", 1500, 2500).getBytes(Charset.forName("windows-1250"))), false);
        Artikli sok = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq("S1")).unique();
        assertEquals("Sok", sok.getNaziv());
        assertEquals(1500, sok.getCijena());
        assertEquals(2500, sok.getPorezneGrupe().getStopaPdv());
    }
}
