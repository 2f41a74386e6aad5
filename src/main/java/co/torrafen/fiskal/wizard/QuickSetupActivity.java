/*
 * Runs a wizard screen for quickly entering articles one after another and paging back through the
 * ones already stored. On start it seeds default data: a product group, payment methods and an
 * admin operator. It can wipe those first when the launching intent asks. The form fields feed a
 * shared dirty flag and the remembered VAT and PNP texts. saveCurrentArticle turns the form into
 * an article, finding or creating a tax group with the entered rates. showArticle fills the form
 * either from a stored article or with blank defaults, and currentIndex tracks which one is shown.
 */
package co.torrafen.fiskal.wizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.query.Query;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class QuickSetupActivity extends BazniActivity implements View.OnClickListener {

    private EditText nameInput, priceInput, unitInput, vatInput, pnpInput;
    private Long groupId;
    /**
     * Index into articles of the article on screen; while a new, unsaved article is shown it
     * equals articles.size(), one past the end.
     */
    int currentIndex = 0;

    List<Artikli> articles;
    List<PorezneGrupe> taxGroups;
    Query<PorezneGrupe> taxGroupQuery;
    NumberFormat numberFormat;
    /**
     * Set by every field watcher and cleared by showArticle and saveCurrentArticle, so it is true
     * only after the user has edited the form.
     */
    boolean dirty = false;
    /**
     * Last VAT and PNP texts seen in their fields; a blank form is pre-filled with them, so new
     * articles inherit the rates of the last article typed or shown.
     */
    private String vatText = "", pnpText = "";
    float defaultVatRate = FiskalApplicationBase.mCountry.getDefaultTaxRate() / 100;
    float defaultPnpRate = 0;
    boolean isNewArticle = false;

    public static String EXTRA_BRISATI = "brisati";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quicksetup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.QuickSetupActivity_title_brzi_unos_artikala));

        // Display format only, in the default locale with exactly two decimals and no grouping;
        // saving parses with a US format after turning commas into dots, so either separator is
        // accepted.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);

        nameInput = (EditText) findViewById(R.id.naziv1);
        priceInput = (EditText) findViewById(R.id.vijednost);
        unitInput = (EditText) findViewById(R.id.jmj);
        vatInput = (EditText) findViewById(R.id.pdv);
        pnpInput = (EditText) findViewById(R.id.pnp);
        findViewById(R.id.dalje).setOnClickListener(this);

        vatText = numberFormat.format(defaultVatRate);
        pnpText = numberFormat.format(defaultPnpRate);

        TextWatcher defaultWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of name, price or unit marks the form as needing a save.
                dirty = true;
            }
        };
        nameInput.addTextChangedListener(defaultWatcher);
        priceInput.addTextChangedListener(defaultWatcher);
        unitInput.addTextChangedListener(defaultWatcher);

        vatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides marking the form dirty, keeps the VAT text so the next blank form starts
                // with the same rate.
                vatText = s.toString();
                dirty = true;
            }
        });
        pnpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pnpText = s.toString();
                dirty = true;
            }
        });


        // Pressing Done on the last field (PNP) of a new article saves it and opens the next blank
        // one, so a list can be typed without touching the menu; for an existing article the event
        // is left to the default handling.
        pnpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (isNewArticle && actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        saveCurrentArticle();
                        showArticle(null);
                    } catch (Exception ex) {
                        Common.showError(QuickSetupActivity.this, ex);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        taxGroups = mDaoSession.getPorezneGrupeDao().queryBuilder().where(PorezneGrupeDao.Properties.Deleted.notEq(true)).orderAsc(PorezneGrupeDao.Properties.Id).list();
        // Two positional parameters, 0 for the VAT rate and 1 for the PNP rate, both in hundredths
        // of a percent; saveCurrentArticle sets them before each run.
        taxGroupQuery = mDaoSession.getPorezneGrupeDao().queryBuilder().where(PorezneGrupeDao.Properties.StopaPdv.eq(0), PorezneGrupeDao.Properties.StopaPnp.eq(0)).build();

        currentIndex = 0;
        // The boolean extra under EXTRA_BRISATI makes seeding delete existing data first; with no
        // extras nothing is deleted.
        seedDefaultData(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean(EXTRA_BRISATI));
        // Loaded after seeding so articles removed by a wipe are not listed; only non-deleted
        // articles, in id order.
        articles = mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).orderAsc(ArtikliDao.Properties.Id).list();
        showArticle(null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prev and Delete need at least one article; Next needs a stored article after the current
        // index, so it is off while a new article is shown.
        menu.findItem(R.id.itemPrev).setEnabled(currentIndex >= 0 && articles.size()>0);
        menu.findItem(R.id.itemNext).setEnabled(currentIndex < articles.size() - 1);
        menu.findItem(R.id.itemDelete).setEnabled(articles.size()>0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_quicksetup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Home gets no handling here and is passed on to the base class by the final super
            // call.
            if (item.getItemId() == android.R.id.home) {
            } else if (item.getItemId() == R.id.itemDone) {
                saveCurrentArticle();
                finish();
            } else if (item.getItemId() == R.id.itemNext) {
                // Unsaved edits are written before moving, so paging never drops changes.
                if (currentIndex < articles.size() - 1) {
                    if (dirty) {
                        saveCurrentArticle();
                    }
                    showArticle(articles.get(++currentIndex));
                }
            } else if (item.getItemId() == R.id.itemPrev) {
                if (currentIndex > 0) {
                    if (dirty) {
                        saveCurrentArticle();
                    }
                    showArticle(articles.get(--currentIndex));
                }
            } else if (item.getItemId() == R.id.itemDelete) {
                // Skipped while a new article is shown, because currentIndex is then
                // articles.size(). Example: with 3 articles, deleting index 2 leaves 2, the index
                // clamps to 1 and that article is shown. Deleting the only article gives index -1,
                // and a blank form is shown instead.
                if (currentIndex < articles.size()) {
                    mDaoSession.getArtikliDao().delete(articles.get(currentIndex));
                    articles.remove(currentIndex);
                    if (currentIndex > articles.size() - 1) {
                        currentIndex = articles.size() - 1;
                    }
                    if (currentIndex >= 0) {
                        showArticle(articles.get(currentIndex));
                    } else {
                        showArticle(null);
                    }
                }
            }
            supportInvalidateOptionsMenu();
        } catch ( Exception ex) {
            Common.showError(this, ex);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When zbrisati is true, each section first calls deleteAll() on its DAO. Defaults are then added only
     * where nothing was found.
     */
    private void seedDefaultData(boolean zbrisati) {
        if (zbrisati) mDaoSession.getArtikliDao().deleteAll();

        GrupeDao daoG = mDaoSession.getGrupeDao();
        if (zbrisati) daoG.deleteAll();
        // The first non-deleted group by id becomes the group of every article saved on this
        // screen; one is created only if none exists.
        List<Grupe> grupice = mDaoSession.getGrupeDao().queryBuilder().where(GrupeDao.Properties.Deleted.notEq(true)).orderAsc(GrupeDao.Properties.Id).list();

        Grupe grupa;
        if ( grupice.size() > 0) {
            grupa = grupice.get(0);
        } else {
            grupa = new Grupe();
            grupa.setNaziv(getString(R.string.QuickSetupActivity_grupa));
            daoG.insert(grupa);
        }
        // Read after insert(), so it takes the id of the group that was just created.
        groupId = grupa.getId();

        NaciniPlacanjaDao daoNP = mDaoSession.getNaciniPlacanjaDao();
        if (zbrisati) daoNP.deleteAll();
        // Four payment methods are added only when no non-deleted one exists: cash, two card kinds
        // and other.
        long brojNacinaPlacanja = mDaoSession.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.notEq(true)).orderAsc(NaciniPlacanjaDao.Properties.Id).count();
        if (brojNacinaPlacanja == 0) {
            NaciniPlacanja np;
            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_gotovina_novcanice));
            np.setOznakaf(Common.NACINP_TIP_GOTOVINA);
            daoNP.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_visa));
            np.setOznakaf(Common.NACINP_TIP_KARTICE);
            daoNP.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_mastercard));
            np.setOznakaf(Common.NACINP_TIP_KARTICE);
            daoNP.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_ostalo));
            np.setOznakaf(Common.NACINP_TIP_OSTALO);
            daoNP.insert(np);
        }

        OperateriDao daoO = mDaoSession.getOperateriDao();
        if (zbrisati) daoO.deleteAll();
        long brojOperatera = mDaoSession.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.notEq(true)).orderAsc(OperateriDao.Properties.Id).count();
        // The first operator is an admin with no password.
        if (brojOperatera == 0) {
            Operateri sef = new Operateri();
            sef.setOib("00000000001");
            sef.setAdmin(true);
            sef.setOznaka(getString(R.string.QuickSetupActivity_oznaka_admin_operatera));
            sef.setLozinka(null);
            daoO.insert(sef);
        }

    }

    void showArticle(Artikli article) {
        String price, vat, pnp;

        if (article == null) {
            isNewArticle = true;
            // Default name numbers the new article after the stored ones, e.g. with 4 articles it
            // gets the suffix 5.
            nameInput.setText(getString(R.string.QuickSetupActivity_artikl_br_) + (articles.size()+1));
            priceInput.setText("");
            unitInput.setText(getString(R.string.QuickSetupActivity_jmj_default));
            vatInput.setText(vatText);
            pnpInput.setText(pnpText);
            // Moves the index past the end so the save appends this article and the menu treats it
            // as new.
            currentIndex = articles.size();
            nameInput.requestFocus();
        } else {
            isNewArticle = false;
            // Price and rates are stored as integers in hundredths: a price of 1250 shows as
            // 12.50, a VAT rate of 2500 as 25.00.
            price = numberFormat.format(article.getCijena()/100f);
            vat = numberFormat.format(article.getPorezneGrupe().getStopaPdv()/100f);
            pnp = numberFormat.format(article.getPorezneGrupe().getStopaPnp()/100f);
            nameInput.setText(article.getNaziv());
            priceInput.setText(price);
            unitInput.setText(article.getJmj());
            vatInput.setText(vat);
            pnpInput.setText(pnp);
        }
        // Needed because setText above fires the watchers, which would otherwise leave a
        // just-loaded form marked dirty.
        dirty = false;
    }

    /**
     * Does nothing unless dirty. A new article is inserted and appended to articles; an existing one
     * is updated in place. A
     * ParseException from bad input reaches the callers, which show it with Common.showError.
     */
    void saveCurrentArticle() throws Exception{
        if (!dirty) return;

        // An existing article is the stored object at currentIndex, so changing it here also
        // changes the entry in articles.
        Artikli clanak = isNewArticle ? new Artikli() : articles.get(currentIndex);
        long price;
        int vat, pnp;

        NumberFormat usNumberFormat = NumberFormat.getNumberInstance(Locale.US);
        if (priceInput.length() > 0) {
            float f = usNumberFormat.parse(priceInput.getText().toString().replace(',', '.')).floatValue();
            // The text is read as a float and rounded to hundredths, e.g. "12,5" becomes 12.5 and
            // then 1250; an empty field counts as 0.
            price = Math.round(f*100f);
        } else {
            price = 0;            
        }
        if (vatInput.length() > 0) {
            float f = usNumberFormat.parse(vatInput.getText().toString().replace(',', '.')).floatValue();
            vat = Math.round(f*100f);
        } else {
            vat = 0;
        }
        if (pnpInput.length() > 0) {
            float f = usNumberFormat.parse(pnpInput.getText().toString().replace(',', '.')).floatValue();
            pnp = Math.round(f*100f);
        } else {
            pnp = 0;
        }

        // The same hundredths values are matched exactly against stored tax groups, e.g. VAT 25,00
        // and PNP 0 match StopaPdv 2500 and StopaPnp 0.
        taxGroupQuery.setParameter(0, vat);
        taxGroupQuery.setParameter(1, pnp);
        long taxGroupId;
        List<PorezneGrupe> results = taxGroupQuery.list();
        // When several groups share these rates the first returned is used; otherwise a new group
        // is inserted, named after its two rates.
        if (results.size() > 0 ) {
            taxGroupId = results.get(0).getId();
        } else {
            PorezneGrupe grupa = new PorezneGrupe();
            grupa.setStopaPdv(vat);
            grupa.setStopaPnp(pnp);
            grupa.setNaziv(getString(R.string.QuickSetupActivity_pdv_naziv) + " " + numberFormat.format(vat/100f) + "% " + getString(R.string.QuickSetupActivity_pnp_naziv) + " " + numberFormat.format(pnp/100f) + "%");
            grupa.setNazivKratko(grupa.getNaziv());
            mDaoSession.getPorezneGrupeDao().insert(grupa);
            taxGroupId = grupa.getId();
        }
        clanak.setNaziv(nameInput.getText().toString());
        clanak.setJmj(unitInput.getText().toString());
        clanak.setCijena(price);
        clanak.setIdPorezneGrupe(taxGroupId);
        // Every article saved here goes into the single group chosen by seedDefaultData.
        clanak.setIdGrupe(groupId);
        if (isNewArticle) {
            mDaoSession.insert(clanak);
            // Appending keeps currentIndex, set to the old size by showArticle, pointing at the
            // new article.
            articles.add(clanak);
        } else {
            mDaoSession.update(clanak);
        }
        dirty = false;
    }

    @Override
    public void onClick(View v) {
        try {
            // The "next" button saves only when something changed and then opens a blank form; an
            // unchanged form just shows a toast.
            if (dirty) {
                saveCurrentArticle();
                showArticle(null);
                supportInvalidateOptionsMenu();
            } else {
                Toast.makeText(this, getString(R.string.QuickSetupActivity_nema_nijedne_promjene_toast), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Common.showError(this, ex);
        }
    }
}
