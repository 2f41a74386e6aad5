/*
 * Reads and writes the XML exchange format for master data over the DaoSession held by SyncData.
 * export and write pass the stream to Dao2Xml: writeZ for a given Z, writeAll for everything.
 * parseStream runs the other way. It parses the whole file into an ElementMaticni with Simple
 * XML's Persister, then merges its lists in a fixed order: articles, NaciniPlacanja, operators,
 * partners. The static update method on each Element class does the merge for one row, and
 * articles call back into saveGrupa and the inherited getOrCreate helpers. Constraint failures on
 * single rows are collected rather than stopping the import, and are thrown together once every
 * list has been processed.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementArtikl;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementGrupa;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementMaticni;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementNacinPlacanja;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementOperater;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementPartner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.simpleframework.xml.core.Persister;

public class SyncXmlNative extends SyncData {

    public SyncXmlNative(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    public String getFilePrefix() {
        // The prefix contains the current time in milliseconds, so each call gives a new value;
        // for example, 1234 ms gives "export 1234".
        return "export "+System.currentTimeMillis();
    }

    @Override
    public String getFileSuffix() {
        return ".xml";
    }

    public String getBaseName() {
        return "maticni";
    }

    public String getXmlExtension() {
        return ".xml";
    }



    @Override
    public void export(Z closing, OutputStream outputStream)
            throws IOException {
        (new Dao2Xml(outputStream)).writeZ(closing, this.daoSession);
        // export closes the stream it is given but write does not, so callers of write
        // must close their stream themselves.
        outputStream.close();
    }

    @Override
    public String getMimeType() {
        return "text/xml";
    }


    public void write(OutputStream outputStream)
            throws IOException {
        (new Dao2Xml(outputStream)).writeAll(this.daoSession);
    }



    @Override
    public void parseStream(InputStream srcStream, boolean resetData) throws Exception {

        Persister p = new Persister();
        // The whole stream is parsed before anything is deleted. A file that fails to parse, for
        // example one missing a required element, therefore throws here and leaves every table as
        // it was.
        ElementMaticni xmlMaticni = p.read(ElementMaticni.class, srcStream);

        DeleteStoMozes del = new DeleteStoMozes(this.daoSession);
        // Gets one GdGreska per rejected row, keyed by the row's XML id. Its text is the resource
        // message, then "/", then the row's naziv or oznaka.
        final ArrayList<UvozGD.GdGreska> greske = new ArrayList<UvozGD.GdGreska>();


        // A null list means the section was absent from the file. The whole block is then skipped,
        // so even with resetData that table keeps its rows.
        if (xmlMaticni.getArtikli() != null) {
            if (resetData) {
                // Resetting articles also calls the group and tax-group deletes, and all of them
                // run before any article is merged.
                del.deleteArtikli();
                del.deleteGrupe();
                del.deletePorezneGrupe();
            }
            Log.v("FiskalPhone", "učitavam iz XML (updateArtikli)");
            ArtikliDao dao = this.daoSession.getArtikliDao();
            for (ElementArtikl r : xmlMaticni.getArtikli()) {
                try {
                    ElementArtikl.updateArtikli(SyncXmlNative.this, dao, r);
                } catch (SQLiteConstraintException e) {
                    greske.add(new UvozGD.GdGreska(r.getId(), FiskalApplicationBase.getResourceString(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + r.getNaziv()));
                }
            }
        }

        if (xmlMaticni.getNaciniPlacanja() != null) {
            if (resetData) {
                del.deleteNaciniPlacanja();
            }
            Log.v("FiskalPhone", "učitavam iz XML (updateNaciniPlacanja)");
            NaciniPlacanjaDao dao = this.daoSession.getNaciniPlacanjaDao();
            for (ElementNacinPlacanja r : xmlMaticni.getNaciniPlacanja()) {
                try {
                    ElementNacinPlacanja.updateNaciniPlacanja(dao, r);
                } catch (SQLiteConstraintException e) {
                    greske.add(new UvozGD.GdGreska(r.getId(), FiskalApplicationBase.getResourceString(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + r.getOznaka()));
                }
            }
        }

        if (xmlMaticni.getOperateri() != null) {
            // existing operators are only removed when the import brings an admin along
            boolean containsAdmin = false;
            if (resetData) {
                // For example, with three operators where only the second is admin, the loop stops
                // at the second and all existing operators are deleted. With no admin among them,
                // the existing operators stay and the imported ones are merged into them by sifra.
                for (ElementOperater r : xmlMaticni.getOperateri()) {
                    if (r.isAdmin()) {
                        containsAdmin = true;
                        break;
                    }
                }
                if (containsAdmin) {
                    del.deleteOperateri();
                }
            }

            Log.v("FiskalPhone", "učitavam iz XML (updateOperateri)");
            OperateriDao dao = this.daoSession.getOperateriDao();
            for (ElementOperater r : xmlMaticni.getOperateri()) {
                try {
                    ElementOperater.updateOperateri(dao, r);
                } catch (SQLiteConstraintException e) {
                    greske.add(new UvozGD.GdGreska(r.getId(), FiskalApplicationBase.getResourceString(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + r.getOznaka()));
                }
            }
        }

        if (xmlMaticni.getPartneri() != null) {
            if (resetData) {
                del.deletePartneri();
            }

            Log.v("FiskalPhone", "učitavam iz XML (updatePartneri)");
            PartneriDao dao = this.daoSession.getPartneriDao();
            for (ElementPartner r : xmlMaticni.getPartneri()) {
                try {
                    ElementPartner.updatePartneri(dao, r);
                } catch (SQLiteConstraintException e) {
                    greske.add(new UvozGD.GdGreska(r.getId(), FiskalApplicationBase.getResourceString(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + r.getNaziv()));
                }
            }
        }

        // Rows merged before a failure are not undone here, because clear() only empties the
        // session's cached entities. After that, every collected error is thrown in one
        // UvozGdException.
        if (greske.size()>0) {
            this.daoSession.clear();
            throw new UvozGD.UvozGdException(greske);
        }
    }

    public Long saveGrupa(ElementGrupa eGrupa) {

        GrupeDao grupeDao = daoSession.getGrupeDao();

        // The lookup key is sifra when it is non-empty, otherwise the id as text. For example,
        // sifra "" with id 3 gives "3", and sifra "G1" with id 3 gives "G1".
        Grupe grupa = getOrCreateGroup(
                TextUtils.isEmpty(eGrupa.getSifra()) && eGrupa.getId() != null
                        ? eGrupa.getId().toString()
                        : eGrupa.getSifra());

        if (eGrupa.getBoja_pozadine() != null) {
            // The Long is unboxed, then narrowed to int, which keeps its low 32 bits. For example,
            // 4294901760 becomes -65536.
            grupa.setBojaPozadine((int)(long)eGrupa.getBoja_pozadine());
        } else {
            grupa.setBojaPozadine(null);
        }

        if (eGrupa.getBoja_teksta() != null) {
            grupa.setBojaTeksta((int)(long)eGrupa.getBoja_teksta());
        } else {
            grupa.setBojaTeksta(null);
        }
        grupa.setNaziv(eGrupa.getNaziv());
        grupa.setRedoslijed(eGrupa.getRedoslijed());

        // update needs an entity that has a key, so this relies on getOrCreateGroup returning a
        // stored group. The returned id becomes the article's group link.
        grupeDao.update(grupa);
        return grupa.getId();
    }
}
