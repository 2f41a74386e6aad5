/*
 * Shows one NarudzbeHdr and its Narudzbe items in a NarudzbaFragment and turns them into a Racuni
 * record. The pay button leads to the NaciniPlacanja chosen in the spinner, then
 * NpuOdabirFragment, then MonetaActivity when a card payment is needed, then a destination choice.
 * At that point Common.saveRacun stores the record, the items and header are deleted, and the
 * activity finishes with RESULT_KREIRAN_RACUN. The other actions (discount, payment days, partner,
 * storno, moving to a table, quantity edits, reverse charge) change the shared narudzbaHdr field.
 * Each change is persisted at once through update() and answered with RESULT_IZMIJENJENA plus the
 * header id, so the caller can refresh. Each dialog and sub-activity reports back through one of
 * the listener callbacks and is told apart by the integer id it was opened with.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Moneta;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije.RacunOdrediste;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.KolicinaDialogFragment;
import co.torrafen.fiskal.ui.fragment.NarudzbaFragment;
import co.torrafen.fiskal.ui.fragment.NpuOdabirFragment;
import co.torrafen.fiskal.ui.fragment.NumpadDialogFragment;
import co.torrafen.fiskal.ui.fragment.StoloviOdabirFragment;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.PartneriEditFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditListFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Common.FormatRacuna;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;

import java.util.Date;
import java.util.List;

/**
 * Implements one listener per dialog it opens, so every dialog answers back into this activity;
 * the ids 1 to 7 passed when opening dialogs or activities decide which branch of a callback runs.
 */
@SuppressWarnings("javadoc")
public class NarudzbaActivity extends BazniActivity implements View.OnLongClickListener,
        StoloviOdabirFragment.OnStoloviOdabirListener, NumpadDialogFragment.OnNumpadEditListener,
        DaNeDialogFragment.OnDaNeDialogListener, NarudzbaFragment.OnReverseChargeListener,
        View.OnClickListener, NpuOdabirFragment.OnNpuOdabranListener, KolicinaDialogFragment.OnKolicinaEditListener {

    /**
     * Key for the NarudzbeHdr primary key: read in onCreate and put into every result intent so
     * the caller knows which header was changed or consumed.
     */
    public static final String EXTRA_ID_NARUDZBE = "ID_NARUDZBE";
    /**
     * Result extra with the primary key of the Racuni created in createRacun.
     */
    public static final String EXTRA_ID_RACUNA = "ID_RACUNA";
    /**
     * Result extra holding the RacunOdrediste ordinal the Racuni should go to.
     */
    public static final String EXTRA_ODREDISTE_RACUNA = "ODREDISTE";
    /**
     * Result extra, set only when the matching Npu row has a default printer, holding that printer
     * value as a string.
     */
    public static final String EXTRA_ODREDISTE_RACUNA_ADR = "ODREDISTEADR";
    /**
     * Returned after a Racuni was created; the header and its items no longer exist at that point.
     */
    public static final int RESULT_KREIRAN_RACUN = 101;
    /**
     * Returned whenever the order was changed, cancelled or moved without a Racuni being created.
     */
    public static final int RESULT_IZMIJENJENA = 102;
    
    private Spinner nacinPlacanjaSpinner;
    /**
     * Set once from the launching intent; createRacun and the work-order menu reload the header by
     * this key.
     */
    private long narudzbaId;
    /**
     * Either restored by the fragment manager after recreation or created in onCreate; its item
     * list is what gets saved as the Racuni.
     */
    private NarudzbaFragment narudzbaFragment;
    /**
     * Loaded once in onCreate and shared by all callbacks; each change is written straight back
     * with update().
     */
    private NarudzbeHdr narudzbaHdr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_narudzba);
        
        // stolovi
        int brojStolova = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));
        Button zapamti = (Button) findViewById(R.id.buttonZapamtiNaStol);
        zapamti.setOnClickListener(this);
        zapamti.setVisibility(brojStolova > 0 ? View.VISIBLE : View.GONE);
        
        nacinPlacanjaSpinner = (Spinner) findViewById(R.id.nacini_placanja_spinner);
        // The spinner is filled before either pay action can run, because startPayment reads its
        // selected item.
        loadNaciniPlacanja();
        
        Button naplata = (Button) findViewById(R.id.buttonNaplata);
        naplata.setOnClickListener(this);
        // A long press calls startPayment directly and skips the optional confirmation that
        // onClick may show first.
        naplata.setOnLongClickListener(this);
        
        // getExtras() is dereferenced without a check, so the launching intent must carry extras;
        // a missing id key makes Bundle.getLong return 0.
        narudzbaId = getIntent().getExtras().getLong(EXTRA_ID_NARUDZBE);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.StoloviOdabirFragment_predracun));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment, so one is
        // created only when none is found; adding one every time would stack two in
        // fragment_holder.
        narudzbaFragment = (NarudzbaFragment) fragmentManager.findFragmentById(R.id.fragment_holder);
        if (narudzbaFragment == null) {
            FragmentTransaction fd = fragmentManager.beginTransaction();
            narudzbaFragment = NarudzbaFragment.newInstance(narudzbaId, mIdOperatera);
            fd.add(R.id.fragment_holder, narudzbaFragment);
            fd.commit();
        }
        narudzbaHdr = mDaoSession.getNarudzbeHdrDao().load(narudzbaId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7 is the MonetaActivity started in onNpuSelected. The XML is parsed and the
        // transaction id and TOKEN are stored before the result code is checked, so a failed
        // payment still leaves its transaction reference on the header.
        if (requestCode == 7) {
            GetTransactionStatusResponse transakcija = null;
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
                String jwt = extras.getString("TOKEN"); 
                String xml = extras.getString("XML");
                
                if (xml != null) {
                    try {
                        transakcija = GetTransactionStatusResponse.parse(xml);
                        narudzbaHdr.setTransactionId(transakcija.getTransactionId());
                        narudzbaHdr.setToken(jwt);
                        narudzbaHdr.update();
                    } catch (FiskalException e) {
                        Common.showError(this, e);
                    }
                }
            }
            // On success the card transaction fields are copied into a new Moneta row.
            if (resultCode == RESULT_OK) {
                final Moneta moneta = new Moneta();
                moneta.setReferenceId(transakcija.getReferenceId());
                moneta.setIssuerName(transakcija.getIssuerName());
                moneta.setCardType(transakcija.getCardType());
                moneta.setAmount(transakcija.getAmount());
                moneta.setLastAccess(transakcija.getLastAccess().getTime());
                moneta.setMpCode(transakcija.getMpCode());
                moneta.setVcn(transakcija.getVcn());
                moneta.setStatus(Integer.valueOf(transakcija.getStatus()));
                moneta.setTid(Integer.valueOf(transakcija.getTid()));
                moneta.setAcquirerName(transakcija.getAcquirerName());
                
                // Inserting the Moneta row and linking its generated id to the header share one
                // transaction, so neither step is stored without the other.
                mDaoSession.runInTx(new Runnable() {
                    
                    @Override
                    public void run() {
                        long id = mDaoSession.getMonetaDao().insert(moneta);
                        narudzbaHdr.setIdMoneta(id);
                        narudzbaHdr.update();
                    }
                });
                
                // A missing NPU becomes an empty string; a missing payment method or format
                // defaults to 0, and format 0 selects the first FormatRacuna constant in
                // createRacun.
                String NPU = extras.getString("NPU");
                if (NPU == null) NPU = "";
                
                long idNacinaPlacanja = extras.getLong("ID_NACIN_PLACANJA", 0);
                int formatRacuna = extras.getInt("FORMAT_RACUNA", 0);
                // Continues with the header's partner, discount and payment days, the same values
                // the non-card branch of onNpuSelected passes.
                chooseDestinationAndFiscalize(idNacinaPlacanja, narudzbaHdr.getIdPartneri(), narudzbaHdr.getGlobalDiscount(), narudzbaHdr.getRokPlacanja(), NPU, formatRacuna);
            } else {
                // On a non-OK result the order stays open, and only a toast reports the failure.
                Toast.makeText(this, R.string.NarudzbaActivity_neuspjesno_placanje_monetom, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                long selectedId = data.getLongExtra("ID_SELECTED", -1);
                narudzbaHdr.setIdPartneri(selectedId);
                narudzbaHdr.update();
                // showPartner returns the Partneri shown in the fragment; its discount and payment
                // delay become the header's defaults.
                Partneri partner = narudzbaFragment.showPartner(selectedId);
                
                // The partner discount is truncated to int before being stored as a percentage, so
                // 12.5 becomes 12.0.
                int popust = (int) partner.getPopust();
                narudzbaHdr.setPopustPosto((double) popust);

                int rokPlacanja = partner.getOdgodaPlacanja();
                narudzbaHdr.setRokPlacanja(rokPlacanja);
                // The second update persists the discount and payment days; the first one only
                // saved the partner id.
                narudzbaHdr.update();
                
                narudzbaFragment.setPaymentDays(partner.getOdgodaPlacanja());
                narudzbaFragment.updateTotals();
                
                Intent resultData = new Intent();
                resultData.putExtra(EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
                // The result is set without finishing, so the caller receives it whenever the user
                // leaves.
                setResult(RESULT_IZMIJENJENA, resultData);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_narudzba, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The partner item acts as a toggle: add icon and title when the header has no partner,
        // remove icon and title otherwise; a null header counts as having no partner.
        MenuItem item = menu.findItem(R.id.menu_partner);
        if (item != null) {
            Long kupac = narudzbaHdr == null ? null : narudzbaHdr.getIdPartneri();
            item.setIcon(kupac == null ? R.drawable.ic_action_partner : R.drawable.ic_action_partner_remove);
            item.setTitle(kupac == null ? 
                    getString(R.string.NarudzbaActivity_title_dodaj_kupca) : 
                    getString(R.string.NarudzbaActivity_title_ukloni_kupca));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the storno branch marks the item handled; every other branch still passes the item
        // on to super.onOptionsItemSelected.
        boolean handled = false;
        if (item.getItemId() == R.id.menu_storno) {
            // Dialog id 6 is answered in onDaNeOdgovor, which cancels the order only on a yes
            // answer.
            DaNeDialogFragment dnDialog = 
                    DaNeDialogFragment.newInstance(
                        getString(R.string.NarudzbaActivity_brisanje_dialog_title), 
                        getString(R.string.NarudzbaActivity_brisanje_dialog_message), 
                        6);
            dnDialog.show(getSupportFragmentManager(), "dialog");
            handled = true;
        } else if (item.getItemId() == R.id.menu_popust) {
            // Numpad target 3 starts from the current global discount; the new value arrives in
            // applyNumpadValue.
            NumpadDialogFragment nf = NumpadDialogFragment.newInstance(
                    3, 
                    narudzbaHdr.getGlobalDiscount(), 
                    getString(R.string.NarudzbaActivity_popust_na_ukupno), 
                    "%");
            nf.show(getSupportFragmentManager(), "numpad_popust");
        } else if (item.getItemId() == R.id.menu_partner) {
            // Without a partner, opens EditListActivity in pick mode with request 2. With a
            // partner, clears it; the discount and payment days copied from that partner stay on
            // the header.
            if (narudzbaHdr.getIdPartneri() == null) {
                Intent i = new Intent(this, EditListActivity.class);
                i.putExtra("PICK_FROM_LIST", true);
                i.putExtra("LIST_FRAGMENT_CLASS", PartneriEditListFragment.class);
                i.putExtra("EDIT_FRAGMENT_CLASS", PartneriEditFragment.class);
                startActivityForResult(i, 2);
            } else {
                narudzbaHdr.setPartneri((Partneri) null);
                narudzbaHdr.update();
                narudzbaFragment.showPartner(null);
                
                // Rebuilds the menu so onPrepareOptionsMenu switches the item back to the add
                // variant.
                supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.menu_radninalog) {
            // The header is reloaded only to pass its id; the literal key "EXTRA_ID_NARUDZBE" is
            // used here, not the value of the constant, so RadniNalogActivity must read that
            // literal.
            NarudzbeHdr hdr = mDaoSession.getNarudzbeHdrDao().load(narudzbaId);
            Intent intent = new Intent(this, RadniNalogActivity.class);
            intent.putExtra("EXTRA_ID_NARUDZBE", hdr.getId());
            startActivity(intent);
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (v.getId() == R.id.buttonNaplata) {
            startPayment();
            handled = true;
        }
        return handled;        
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonNaplata) {
            // With key_suvisna_pitanja set, payment first asks for confirmation with dialog id 5,
            // and onDaNeOdgovor then calls startPayment.
            if (mPrefs.getBoolean(R.string.key_suvisna_pitanja, false)) {
                DaNeDialogFragment dnDialog = 
                        DaNeDialogFragment.newInstance(
                            getString(R.string.NarudzbaActivity_potvrda_fiskalizacije_dialog_title), 
                            getString(R.string.NarudzbaActivity_potvrda_fiskalizacije_dialog_message), 
                            5);
                dnDialog.show(getSupportFragmentManager(), "dijalogfiskdane");
            } else {
                startPayment();
            }
        } else if (v.getId() == R.id.buttonZapamtiNaStol) {
            // The table count is read again so the picker gets the current setting; target id 1 is
            // handled in onStoloviOdabir.
            int brojStolova = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));
            StoloviOdabirFragment of = StoloviOdabirFragment.newInstance(
                            getString(R.string.StoloviOdabirFragment_title), 
                            mOperater, 
                            false,
                            1,
                            brojStolova);
            of.show(getSupportFragmentManager(), "dialog");
        } else if (v.getId() == R.id.rokPlacanja) {
            // Numpad target 4 edits the payment days, starting from the header's current value,
            // with a days suffix.
            NumpadDialogFragment nf = NumpadDialogFragment.newInstance(
                    4, 
                    narudzbaHdr.getRokPlacanja(), 
                    getString(R.string.NarudzbaActivity_odgodaplacanja_dana), 
                    " " + getString(R.string.NarudzbaActivity_rokplacanja_dana));
            nf.show(getSupportFragmentManager(), "numpad_odgoda");
        }
    }
    
    /**
     * Lists payment methods whose Deleted flag is not true, ordered by Sifra and then Id. Each row
     * shows getOznaka instead of the entity's toString.
     */
    private void loadNaciniPlacanja() {
        List<NaciniPlacanja> npList = mDaoSession.getNaciniPlacanjaDao().queryBuilder()
                .where(NaciniPlacanjaDao.Properties.Deleted.notEq(true))
                .orderAsc(NaciniPlacanjaDao.Properties.Sifra, NaciniPlacanjaDao.Properties.Id)
                .list();
        ArrayAdapter<NaciniPlacanja> adapter = new ArrayAdapter<NaciniPlacanja>(
                this, 
                android.R.layout.simple_list_item_1,
                npList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(getItem(position).getOznaka());
                return view;
            }
            
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Drop-down rows get pixel padding and 24dip text, larger than the closed spinner
                // view.
                view.setPadding(20, 50, 20, 50);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(getItem(position).getOznaka());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                if (Build.VERSION.SDK_INT <= 10) {
                    textView.setTextColor(Color.BLACK);
                }
                    
                return view;
            }

            @Override
            public long getItemId(int position) {
                // u već dohvaceni list adapter
                return getItem(position).getId();
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        nacinPlacanjaSpinner.setAdapter(adapter);
    }

    private void startPayment() {
        // The license check is started on every payment attempt; the flow continues only when
        // zabraniRadAkoNemaUvjeta returns false.
        CheckLicenseIntentService.start(this);
        if (!zabraniRadAkoNemaUvjeta()) {
            NaciniPlacanja nacin = (NaciniPlacanja) nacinPlacanjaSpinner.getSelectedItem();
            // Moneta payment methods are refused until key_moneta_set_up is true.
            if (nacin.getMoneta() && !mPrefs.getBoolean(R.string.key_moneta_set_up, false)) {
                Toast.makeText(this, 
                        R.string.NarudzbaActivity_nije_podeseno_moneta_placanje_,
                        Toast.LENGTH_SHORT).show();
            } else if (narudzbaFragment.getItems().size() > 0) {
                NpuOdabirFragment np = 
                        NpuOdabirFragment.newInstance(nacin.getId(), nacin.getSifra(), narudzbaHdr.getIdPartneri(), nacin.getMoneta());
                np.show(getSupportFragmentManager(), "npdialog");
            } else {
                Toast.makeText(this, 
                        R.string.NarudzbaActivity_naruzba_je_prazna, 
                        Toast.LENGTH_SHORT).show();
            }
        }        
    }

    /**
     * Reads the destination preference, stored as a string ordinal with PRINTER1 as default.
     * PITAJ_SVAKI_PUT shows a list of the other destinations; any other value calls createRacun at
     * once. Exceptions from createRacun are shown as errors in both paths.
     */
    private synchronized void chooseDestinationAndFiscalize(
            final long nacinId, 
            final Long partnerId,
            final double discount,
            final int rokPlacanja,
            final String npu,
            final int format) {

        int odrediste_racuna = Integer.parseInt(mPrefs.getString(
                R.string.key_odrediste_racuna, 
                "" + RacunOdrediste.PRINTER1.ordinal()));
        if (odrediste_racuna == RacunOdrediste.PITAJ_SVAKI_PUT.ordinal()) {
            // napravi formu za odabir
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.SettingsActivity__odrediste_racuna_title);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, 
                    android.R.layout.select_dialog_singlechoice);
            final String[] odredistaRacuna = 
                    getResources().getStringArray(R.array.SettingsActivity__odrediste_racuna_entries);
            // Maps list positions back to enum ordinals, because the PITAJ_SVAKI_PUT entry is
            // skipped. For example, if it were ordinal 1, position 0 maps to 0 and position 1 to
            // 2. The entries array needs one string per RacunOdrediste constant, in ordinal order.
            final int[] rbrodredistaRacuna = new int[odredistaRacuna.length];
            for (int i = 0; i < RacunOdrediste.values().length; i++) {
                if (i != RacunOdrediste.PITAJ_SVAKI_PUT.ordinal()) {
                    arrayAdapter.add(odredistaRacuna[i]);
                    rbrodredistaRacuna[arrayAdapter.getCount() - 1] = i;
                }
            }
            // Cancelling the dialog creates no Racuni and leaves the order open.
            builder.setCancelable(true);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        int destinationRb = rbrodredistaRacuna[which];
                        createRacun(nacinId, partnerId, discount, rokPlacanja, npu, format, destinationRb);
                    } catch (Exception e) {
                        Common.showError(NarudzbaActivity.this, e);
                    }
                }
            });
            builder.show();
        } else {
            try {
                createRacun(nacinId, partnerId, discount, rokPlacanja, npu, format, odrediste_racuna);
            } catch (Exception e) {
                Common.showError(NarudzbaActivity.this, e);
            }
        }
    }
    
    /**
     * Any destination other than PRINTER1 requires mCountry.isPrinterAllowed; without it only a
     * toast is shown and nothing is saved.
     */
    protected void createRacun(long nacinId, Long partnerId, double discount, int rokPlacanja,
            String npu, int format, int destinationRb) throws FiskalCertificate.FiskalCertificateException {
        
        if (destinationRb != RacunOdrediste.PRINTER1.ordinal() && !FiskalApplicationBase.mCountry.isPrinterAllowed((Printeri) null)) {
            Toast.makeText(this, getString(R.string.errNemate_odgovarajucu_licencu), Toast.LENGTH_SHORT).show();
        } else {
            NarudzbeHdr hdr = 
                    mDaoSession.getNarudzbeHdrDao().load(narudzbaId);
            // The value passed on to saveRacun is the header's operator id, taken from a fresh
            // load of the header.
            Long narudzbaHdrId = hdr.getIdOperateri();
            
            boolean fiskalizacija = mPrefs.getBoolean(R.string.key_fiskalizacija, false);
            
            // The format index must be a valid FormatRacuna ordinal. The note, Moneta id and
            // reverse-charge flag come from the narudzbaHdr field, which callbacks have kept up to
            // date.
            Racuni racun = 
                    Common.saveRacun(this, 
                            ((FiskalApplicationBase) getApplication()).getCertificate(),
                            mDaoSession, 
                            narudzbaFragment.getItems(),
                            narudzbaHdrId, 
                            nacinId, 
                            new Date(), 
                            partnerId,
                            discount, rokPlacanja,
                            npu,
                            false,
                            FormatRacuna.values()[format],
                            narudzbaHdr.getNapomena(),
                            narudzbaHdr.getIdMoneta(),
                            narudzbaHdr.isReverseCharge());
            // nakon spremanja racuna pobrisi archiv hdr i det
            mDaoSession.runInTx(new Runnable() {

                @Override
                public void run() {
                    // The header id comes from the first item, so an empty list deletes neither
                    // the items nor the header; items and header are removed in one transaction.
                    List<Narudzbe> list = narudzbaFragment.getItems();
                    if (list.size() > 0 ) {
                        // pobrisi NarudzbaHdr
                        long narudzba_hdr = list.get(0).getIdNarudzbeHdr();
                        // poništi narudzbu koju moramo izbrisati kad kreiramo račun
                        mDaoSession.getNarudzbeDao().deleteInTx(list);
                        mDaoSession.getNarudzbeHdrDao().deleteByKey(narudzba_hdr);
                    }
                }
            });
            // Clears the in-memory list as well, so the fragment no longer holds the rows just
            // deleted.
            narudzbaFragment.getItems().clear();
            long idRacuna = racun.getId();
            
            Intent resultData = new Intent();
            resultData.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
            resultData.putExtra(NarudzbaActivity.EXTRA_ID_RACUNA, idRacuna);
            resultData.putExtra(NarudzbaActivity.EXTRA_ODREDISTE_RACUNA, destinationRb);
            
            // Looks up the Npu row by its OznakaNpu to pass on its default printer, when one is
            // set.
            List<Npu> npuList = mDaoSession.getNpuDao().queryBuilder().where(co.torrafen.fiskal.dao.NpuDao.Properties.OznakaNpu.eq(npu)).limit(1).list();
            if (npuList.size() > 0 && npuList.get(0).getDefaultPrinter() != null) {
                resultData.putExtra(NarudzbaActivity.EXTRA_ODREDISTE_RACUNA_ADR, "" + npuList.get(0).getDefaultPrinter());
            }
            
            // The caller gets the id of the now deleted header, the new Racuni id and the
            // destination, and this activity closes.
            setResult(RESULT_KREIRAN_RACUN, resultData);
            finish();
        }
    }

    @Override
    public void onDaNeOdgovor(int id, boolean vrijednost) {
        // A "no" answer does nothing; id 5 continues to payment, and id 6 runs storno in the
        // fragment and closes with RESULT_IZMIJENJENA.
        if (vrijednost) {
            switch (id) {
            case 5:
                startPayment();
                break;
            case 6:
                narudzbaFragment.storno();
                
                Intent resultData = new Intent();
                resultData.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
                setResult(RESULT_IZMIJENJENA, resultData);
                finish();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void applyNumpadValue(int targetId, float value) {
        // Target 3 stores the value as the discount percent and refreshes the totals; target 4
        // truncates it to whole days, so 7.9 becomes 7.
        if (targetId == 3) {
            // popust
            narudzbaHdr.setPopustPosto(value);
            narudzbaHdr.update();
            narudzbaFragment.updateTotals();
        } else if (targetId == 4) {
            // rok plaćanja
            narudzbaHdr.setRokPlacanja((int) value);
            narudzbaHdr.update();
            narudzbaFragment.setPaymentDays((int) value);
        }
        // The modified result is set for any target id, without finishing.
        Intent resultData = new Intent();
        resultData.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
        setResult(RESULT_IZMIJENJENA, resultData);        
    }

    @Override
    public void onNpuSelected(co.torrafen.fiskal.dao.Npu npu, long idNacinPlacanja,
            Long kupacId, boolean iziskujeSklapanjePlacanja) {
        // A Veleprodajni format needs a partner; the literal duration 1 equals Toast.LENGTH_LONG.
        if (kupacId == null && npu.getFormatRacuna() == FormatRacuna.Veleprodajni.ordinal()) {
            Toast.makeText(this, getString(R.string.errNiste_odabrali_partnera_za_izradu_veleprodajnog_racuna), 1).show();
        } else {
            // The MonetaActivity route runs only when the country supports offline and the dialog
            // reports that the payment needs it; its answer comes back as request 7.
            if (FiskalApplicationBase.mCountry.supportsOffline() && iziskujeSklapanjePlacanja) {
                Intent i = new Intent(this, MonetaActivity.class);
                i.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
                i.putExtra("ID_NACIN_PLACANJA", idNacinPlacanja);
                i.putExtra("NPU", npu.getOznakaNpu());
                i.putExtra("FORMAT_RACUNA", npu.getFormatRacuna());
                
                // rezultat stiže u onActivityResult
                startActivityForResult(i, 7);
            } else {
                // This branch uses the header's partner, not the kupacId the dialog passed.
                Long kupac = narudzbaHdr.getIdPartneri();
                chooseDestinationAndFiscalize(
                        idNacinPlacanja, 
                        kupac, narudzbaHdr.getGlobalDiscount(), narudzbaHdr.getRokPlacanja(), 
                        npu.getOznakaNpu(),
                        npu.getFormatRacuna());
            }
        } 
    }

    @Override
    public void onKolicinaEdited(int targetId, Narudzbe narudzba, long id, 
            float kolicinaOriginalna, float kolicinaRabat, float kolicinaPovrat, String vrijednost) {
        // The static updateItem applies the new quantities, then the fragment reloads the whole
        // header so its list and totals match the stored items.
        NarudzbaFragment.updateItem(narudzba, kolicinaOriginalna, kolicinaRabat, kolicinaPovrat, vrijednost);
        narudzbaFragment.loadNarudzba(narudzba.getIdNarudzbeHdr());
        
        Intent resultData = new Intent();
        resultData.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzba.getIdNarudzbeHdr());
        setResult(RESULT_IZMIJENJENA, resultData);
    }

    @Override
    public void onStoloviOdabir(int targetId, final NarudzbeHdr narudzbaHdr) {
        // The parameter hides the field: this.narudzbaHdr is the source of the items, and the
        // picked header supplies the target operator and table number.
        if (targetId == 1) {
            NarudzbaFragment.moveItemsToHdr(
                    mDaoSession, 
                    this.narudzbaHdr, 
                    narudzbaHdr.getIdOperateri(), 
                    narudzbaHdr.getBrojStola());

            
            Intent resultData = new Intent();
            // The result carries the picked header's id, not the current one, and the activity
            // then closes.
            resultData.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, narudzbaHdr.getId());
            setResult(RESULT_IZMIJENJENA, resultData);
            finish();
        }
    }

    @Override
    public void onReverseChargeChanged(boolean enabled) {
        // Stored at once; createRacun reads it through isReverseCharge when saving the Racuni.
        narudzbaHdr.setReverseCharge(enabled);
        narudzbaHdr.update();
    }
}
