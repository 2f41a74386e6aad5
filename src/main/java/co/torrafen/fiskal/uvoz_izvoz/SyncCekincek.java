/*
 * Builds the export file name for the cekincek partner from stored preferences and the current
 * time, and always uses the ".xml" suffix. All parsing and writing is inherited from
 * SyncXmlNative.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;

public class SyncCekincek extends SyncXmlNative {
    public SyncCekincek(DaoSession daoSession) {
		super(daoSession);
	}

	@Override
    public String getFilePrefix() {
        long ms = System.currentTimeMillis();
        // The name is "export_", then two preference strings that each fall back to "nepoznat",
        // then getOznakaNpu(), then the epoch milliseconds, all joined by "_". The milliseconds
        // make names from repeated exports differ.
        return "export_" + FiskalApplicationBase.mPrefs.getString(R.string.key_oib_poduzetnika, "nepoznat") + "_" + FiskalApplicationBase.mPrefs.getString(R.string.key_oznaka_pp, "nepoznat") + "_" + FiskalApplicationBase.mPrefs.getOznakaNpu() + "_" + String.valueOf(ms);
    }


    @Override
    public String getFileSuffix() {
        return ".xml";
    }



}
