/*
 * Builds a DURS export for a chosen NPU and date range. It writes two record files and an envelope
 * file that holds each record file's count and MD5 and SHA-256 hashes. It then either shares all
 * three through ACTION_SEND_MULTIPLE or queues each one for upload with ExportIntentService. It
 * relies on BazniActivity for mPrefs and mDaoSession and on the overridden setContentView to bind
 * its fields.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.reports.OdDoFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.durs.DursExport;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.datetime.util.DateTimeWrapper;

public class DursExportActivity extends BazniActivity {

    @Bind(R.id.posalji) protected Button mPosalji;
    @Bind(R.id.save_to_gd) protected Button mSavetoGd;
    @Bind(R.id.spinnerNpu) protected Spinner mNpu;

    private OdDoFragment dateRangeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The @Bind fields are set only by this call, so nothing above it may touch them.
        setContentView(R.layout.durs);

        // Saving to Drive is offered only once key_google_login is true.
        mSavetoGd.setEnabled(mPrefs.getBoolean(R.string.key_google_login,false));

        List<Npu> npusList = mDaoSession.getNpuDao().queryBuilder().orderAsc(NpuDao.Properties.Id).list();
        String oznakaNaplatneNaprave = mPrefs.getOznakaNpu();

        // A non-persisted entry for this device's own label is put first, so it is the spinner's
        // default selection ahead of the stored NPUs, which are sorted by id.
        Npu moja = new Npu();
        moja.setOznakaNpu(oznakaNaplatneNaprave);


        moja.setOpis("NPU "+oznakaNaplatneNaprave);
        moja.setNeaktivan(false);
        npusList.add(0,moja);

        // Rows show getOpis() instead of the item's toString(), and the drop-down reuses the same
        // row rendering.
        ArrayAdapter<Npu> npuArrayAdapter = new ArrayAdapter<Npu>(this,android.R.layout.simple_dropdown_item_1line,android.R.id.text1,npusList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Npu task = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(task.getOpis());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }

        };

        mNpu.setAdapter(npuArrayAdapter);

        // The date range comes from the OdDoFragment declared in the layout as fragment2.
        dateRangeFragment= (OdDoFragment)getSupportFragmentManager().findFragmentById(R.id.fragment2);

    }

    @OnClick({R.id.posalji,R.id.save_to_gd})
    public void onPosaljiClick(View view) {
        // The start is moved to the start of day and then the start of month, and the end to the
        // end of the chosen day. The same pair is used for generation and for the Drive
        // description.
        Date from = new DateTimeWrapper(dateRangeFragment.getDatumOdMillis()).atStartOfDay().atStartOfMonth().toDate();
        Date to = new DateTimeWrapper(dateRangeFragment.getDatumDoMillis()).atStartOfDay().atEndOfDay().toDate();

        File[] durs_fajlovi;
        try {
            // The files are regenerated on every click, overwriting the previous output.
            durs_fajlovi = generateExportFiles(from,to);
            if (view.getId()==R.id.posalji) {
                shareFiles(durs_fajlovi);
            } else {
                sendToDrive(durs_fajlovi,from,to);
            }
        } catch (UnsupportedCharsetException e) {
            Common.showError(this, e);
        } catch (IOException e) {
            Common.showError(this, e);
        }
    }

    /**
     * Queues one export job per file, in the order generated. The description is "from - to" in
     * the default locale's date format, with type text/plain and tag "furs". The toast is shown
     * once the jobs are queued, not after the upload.
     */
    private void sendToDrive(File[] durs_fajlovi, Date from, Date to) {
        for (File file : durs_fajlovi) {
            ExportIntentService.startExport(this, file, file.getName(), SimpleDateFormat.getDateInstance().format(from)+" - "+SimpleDateFormat.getDateInstance().format(to), null, "text/plain", "furs");
        }
        Toast.makeText(DursExportActivity.this, R.string.durs_podaci_poslani_na_gd,Toast.LENGTH_SHORT).show();

    }


    /**
     * Both record files are written and closed before hashing, because the envelope needs their
     * final counts and hashes. An unsupported encoding or an I/O failure propagates to
     * onPosaljiClick, which shows it.
     */
    private File[] generateExportFiles(Date from, Date to) throws UnsupportedCharsetException, IOException {
        // 1 DOHVATITI POSTAVKE
        String oib_poduzetnika = mPrefs.getString(R.string.key_oib_poduzetnika,"");
        String oznakaPp = mPrefs.getString(R.string.key_oznaka_pp,R.string.default_oznaka_pp);

        // Unless the user changes it, this is the device's own entry added in onCreate.
        Npu odabranaNpu = (Npu)mNpu.getSelectedItem();
        String oznakaNpu = odabranaNpu.getOznakaNpu();

        boolean pdvJeUSustavu = mPrefs.getBoolean(R.string.key_pdv_je_u_sustavu,true);

        Log.i("FiskalPhone","Preparing DURS data for "+oib_poduzetnika+"/"+oznakaPp+"/"+oznakaNpu);

        DursExport durs = new DursExport(from,to,oib_poduzetnika, oznakaPp, oznakaNpu, pdvJeUSustavu,mDaoSession,mPrefs,950,2200);
        String ovojnicaString;

        // 2 PRIPREMITI PODATKE

        File exportDir = getExternalFilesDir(null);

        File fileRacuniGlave = new File(exportDir,"IZPIS RAČUNI GLAVE.TXT");
        File fileRacuniPostavke = new File(exportDir,"IZPIS RAČUNI POSTAVKE.TXT");
        File fileOvojnica = new File(exportDir,"OVOJNICA.TXT");

        FileOutputStream fos = new FileOutputStream(fileRacuniGlave);
        int brojRacuniGlave = durs.exportRacuni(fos);
        fos.close();

        FileOutputStream fospost = new FileOutputStream(fileRacuniPostavke);
        int brojSlogovaPostavki = durs.exportPostavke(fospost);
        fospost.close();

        String hashGlaveMd5 = Files.hash(fileRacuniGlave, Hashing.md5()).toString();
        String hashGlaveSha256 = Files.hash(fileRacuniGlave, Hashing.sha256()).toString();
        String hashPostavkeMd5 = Files.hash(fileRacuniPostavke, Hashing.md5()).toString();
        String hashPostavkeSha256 = Files.hash(fileRacuniPostavke, Hashing.sha256()).toString();

        ovojnicaString = durs.buildHeader(brojRacuniGlave,hashGlaveMd5,hashGlaveSha256, brojSlogovaPostavki,hashPostavkeMd5,hashPostavkeSha256);
        FileOutputStream fos_ovojnica = new FileOutputStream(fileOvojnica);
        // The envelope is encoded with DursExport.CODEPAGE instead of the platform default.
        fos_ovojnica.write(ovojnicaString.getBytes(DursExport.CODEPAGE));
        fos_ovojnica.close();
        return new File[]{fileRacuniGlave,fileRacuniPostavke,fileOvojnica};
    }



    protected void shareFiles(File[] files) {

        ArrayList<Uri>  uris= new ArrayList<Uri>();
        for (File file : files) {
            Uri uriToImage = Uri.fromFile(file);
            uris.add(uriToImage);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/plain");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                uris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.durs_export_izpis_racuni_durs));
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
