/*
 * Builds the app's settings screen from one preference hierarchy and turns entries on, off or away
 * according to work mode, country flavour, licence type and XML-import state. Every click and
 * value change on a leaf goes through this activity's two listener methods. Changes that need
 * outside setup (certificate, Google login, Moneta, Drive choices) reject the change, launch
 * another activity and set the checkbox in onActivityResult when it succeeds, matched by request
 * code. Work-mode changes and Drive restores go through switchWorkMode, which stores settings in
 * the Postavke table, asks the application to switch databases and loads settings back from the
 * new database in a handler callback. Backups gzip the SQLite file for ExportIntentService, and
 * premises closure registers a one-shot bus listener before the certificate sends the request.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.moneta.MonetaSetupActivity;
import co.torrafen.fiskal.moneta.Service;
import co.torrafen.fiskal.reports.PrijavePpListActivity;
import co.torrafen.fiskal.service.InstallNewApkService;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.ui.maticni.ArtikliEditFragment;
import co.torrafen.fiskal.ui.maticni.ArtikliEditListFragment;
import co.torrafen.fiskal.ui.maticni.EditFragmentBase;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.EditListFragmentBase;
import co.torrafen.fiskal.ui.maticni.GrupeEditFragment;
import co.torrafen.fiskal.ui.maticni.GrupeEditListFragment;
import co.torrafen.fiskal.ui.maticni.NaciniPlacanjaEditFragment;
import co.torrafen.fiskal.ui.maticni.NaciniPlacanjaEditListFragment;
import co.torrafen.fiskal.ui.maticni.NpuEditFragment;
import co.torrafen.fiskal.ui.maticni.NpuEditListFragment;
import co.torrafen.fiskal.ui.maticni.OperateriEditFragment;
import co.torrafen.fiskal.ui.maticni.OperateriEditListFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditListFragment;
import co.torrafen.fiskal.ui.maticni.PorezneGrupeEditFragment;
import co.torrafen.fiskal.ui.maticni.PorezneGrupeEditListFragment;
import co.torrafen.fiskal.ui.maticni.PrinteriEditFragment;
import co.torrafen.fiskal.ui.maticni.PrinteriEditListFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.License;
import co.torrafen.fiskal.wizard.QuickSetupActivity;
import co.torrafen.fiskal.wizard.WizardInstalacijaCertifikata;
import co.torrafen.fiskal.wizard.WizardPromjenaAdrese;
import co.torrafen.fiskal.wizard.WizardUvozPodataka;

import com.crash.report.ErrorReporter;
import com.flurry.android.FlurryAgent;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.WhereCondition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The activity is the change and click listener for every leaf preference, wired in
 * initPreferenceSummaries. It is also the negative-button listener of its dialogs, where onClick
 * only cancels the dialog.
 */
public class SettingsActivity extends FiskalphonePreferenceActivity 
    implements OnClickListener, OnPreferenceChangeListener, OnPreferenceClickListener {

    /**
     * Request code passed to LoginAppAuthActivity.launch and matched in onActivityResult. It has
     * the same value as RESULT_REFRESH_NEEDED below, but that one is a result code, so the two
     * never meet in one comparison.
     */
    public static final int REQ_PICK_LOGIN = 1;
	public static int RESULT_REFRESH_NEEDED = 1;
  	/**
  	 * Set at the start of onCreate, before any preference setup, so every helper that onCreate
  	 * calls can read it.
  	 */
  	FiskalPreferences preferences;
	
	/**
	 * Cached by bindPrefViews so that onActivityResult and dialog callbacks can set the checked
	 * state after an outside activity returns. findPreference returns null when the key is not in
	 * the loaded XML.
	 */
	private CheckBoxPreference googleLoginPref;
	private CheckBoxPreference fiskalizacijaPref;
	private CheckBoxPreference brziUvozPref;
	private CheckBoxPreference defaultRootPref;
	private CheckBoxPreference monetaSetupPref;
	
	
	/**
	 * Holds the bus subscriber while a premises-closure request is pending. The listener clears
	 * this field and unregisters itself after the first response event.
	 */
	private PpClosureListener ppClosureListener;
	
	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
	 * activity is visible.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A printer-refresh broadcast rebuilds the three printer lists from the printers now
			// active in the database.
			if (getString(R.string.key_broadcast_action_printers_refresh).equals(intent.getAction())) {
				populatePrinterPrefs(((FiskalApplicationBase) getApplication()).getDaoSession(), getString(R.string.SettingsActivity_printer_nijeodabran_text),
	                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna)),
	                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna2)),
	                (ListPreference) findPreference(getString(R.string.key_printer_z2)));
			} else if ("com.fiskalphone.HANDLE_AUTHORIZATION_RESPONSE".equals(intent.getAction())) {
				// The authorization-response action only shows a short toast. No preference or
				// login state changes here.
				Toast.makeText(context, "Authentication!!!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The delegate must install its view factory and receive onCreate before super.onCreate,
	    // or the support action bar used below is not set up.
	    getDelegate().installViewFactory();
	    getDelegate().onCreate(savedInstanceState);
	    // Needed before anything else below, since nearly every step reads stored preferences.
	    preferences = FiskalPreferences.getInstance(getApplicationContext());
	    ((FiskalApplicationBase) getApplication()).setCurrentActivity(this);
		super.onCreate(savedInstanceState);
		// The whole hierarchy comes from this one resource. Every later lookup finds entries in it
		// by key.
		addPreferencesFromResource(R.xml.pref_sve);	
		// The stored mode is compared case-insensitively. A missing mode reads as "" and so counts
		// as not training.
		boolean training = Common.MODE_TRAINING.equalsIgnoreCase(preferences.getString(R.string.key_mode, ""));
		// The blanket enable/disable pass must run before bindPrefViews. bindPrefViews then
		// narrows single entries, such as the fiscalization toggle, and the blanket pass would
		// otherwise undo that.
		applyModeToPreferences(getPreferenceScreen(), training);
		bindPrefViews();	
		// Attaches this activity as listener to every leaf and fills summaries from stored values.
		// This must follow addPreferencesFromResource so that the whole tree exists.
		initPreferenceSummaries(getPreferenceScreen());
		
		// Stock tracking is allowed when the country supports offline work or the licence is PLUS.
		// A missing licence type defaults to demo, which does not qualify. For example, an
		// offline-capable country with a demo licence enables it, unless training mode is on.
		boolean prati_zalihe_on = FiskalApplicationBase.mCountry.supportsOffline()
				|| preferences.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO) == License.TIP_LICENCE_PLUS;
		Preference prati_zalihe = findPreference(getString(R.string.key_zalihe_prati));
		// The result is dereferenced without a null check, so key_zalihe_prati must exist in
		// pref_sve.
		prati_zalihe.setEnabled(prati_zalihe_on && !training);
		
		getSupportActionBar().show();
		setTitle(R.string.ActivityBlagajna_postavke_menu);
		
		// In normal mode applyModeToPreferences has already run the first two helpers, so they run
		// again here. Each removal inside them is guarded by a null lookup, so a second pass finds
		// nothing left to remove.
		hideUnavailablePrefs();
		disableEditsAfterXmlImport();
		setupReceiptFormat();
	}

	
	/**
	 * After the first successful XML import (a stored flag), resource booleans decide which
	 * master-data editors are locked. One flag covers articles, groups, payment methods, operators
	 * and tax groups; a separate flag covers partners. Each lookup is dereferenced directly, so
	 * all six keys must be in the hierarchy.
	 */
	private void disableEditsAfterXmlImport() {
		if (preferences.getBoolean(R.string.key_prvi_xml_import_uspjesan, false)) {
			if (getResources().getBoolean(R.bool.zabrani_edit_maticnih_nakon_uspjesnog_xml_uvoza)) {
		       	Preference maticniArtikli = findPreference(getString(R.string.key_mat_artikli));
		       	maticniArtikli.setEnabled(false);
		       	Preference maticniGrupe = findPreference(getString(R.string.key_mat_grupe));
		       	maticniGrupe.setEnabled(false);
		       	Preference maticniNaciniPlacanja = findPreference(getString(R.string.key_mat_nacini_placanja));
		       	maticniNaciniPlacanja.setEnabled(false);
		       	Preference maticniOperateri = findPreference(getString(R.string.key_mat_operateri));
		       	maticniOperateri.setEnabled(false);
		       	Preference maticniPorezneGrupe = findPreference(getString(R.string.key_mat_porezne_grupe));
		       	maticniPorezneGrupe.setEnabled(false);
	       	}
			if (getResources().getBoolean(R.bool.zabrani_edit_partnera_nakon_uspjesnog_xml_uvoza)) {
		       	Preference maticniPartneri = findPreference(getString(R.string.key_mat_partneri));
		       	maticniPartneri.setEnabled(false);
	       	}
		}
	
	}
	
	@SuppressWarnings("deprecation")
	private void hideUnavailablePrefs() {
		// The transaction-account fiscalization toggle is usable only in the Croatian flavour.
		boolean jeHR = (FiskalPhoneApplication.flavourCountry == Flavours.Country.hr);
		Preference pref_fiskaliziraj_transakcijske = findPreference(getString(R.string.key_fiskaliziraj_transakcijske));
		pref_fiskaliziraj_transakcijske.setEnabled(jeHR);
		
    	// Countries that require confirmation get the copy count forced to "1" and the entry
    	// removed from its category, so the user cannot change it. The stored value is overwritten
    	// every time this runs.
    	if (FiskalApplicationBase.mCountry.requiresConfirmation()) {
			preferences.setString(R.string.key_broj_kopija, "1");
			Preference broj_kopija_pref = findPreference(getString(R.string.key_broj_kopija));
			if (broj_kopija_pref != null) {
	    		PreferenceCategory broj_kopija_container = (PreferenceCategory)findPreference("cat_elementi_izvjesca");
				broj_kopija_container.removePreference(broj_kopija_pref);
			}
    	}
    	
    	// In online mode the no-VAT description can be edited only while the business is outside
    	// the VAT system. In any other mode the entry is removed from the fiscalization category.
    	Preference no_vat_description = findPreference(getString(R.string.key_no_vat_description));
    	if (no_vat_description != null) {
	    	if (FiskalApplicationBase.mCountry.isOnlineMode()) {
	    		no_vat_description.setEnabled(!(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false)));
	    	} else {
	    		PreferenceCategory cat_fiskalizacija = (PreferenceCategory)findPreference("cat_fiskalizacija");
	    		cat_fiskalizacija.removePreference(no_vat_description);
	    	}
    	}

		// The export-format choice is kept only for the Croatian flavour.
		if (FiskalApplicationBase.flavourCountry != Flavours.Country.hr) {
    		Preference export_format_pref = findPreference(getString(R.string.key_export_format));
    		if (export_format_pref != null) {
	    		PreferenceCategory cat_export_format = (PreferenceCategory)findPreference("cat_export_import");
				cat_export_format.removePreference(export_format_pref);
    		}
    	}
    
    	// The licence-warning entry stays only for the Croatian Pro variant.
    	if (!Flavours.isCroatianPro()) {
    		Preference licence_warning = findPreference(getString(R.string.key_licence_warning));
    		if (licence_warning != null) {
	    		PreferenceCategory cat_napredno = (PreferenceCategory) findPreference("cat_napredno");
				cat_napredno.removePreference(licence_warning);
    		}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session start and the receiver registration pair with the matching calls in
		// onStop.
		FlurryAgent.onStartSession(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.key_broadcast_action_printers_refresh));
		filter.addAction("com.fiskalphone.HANDLE_AUTHORIZATION_RESPONSE");
		// The filter must list both actions that onReceive checks. An action missing here would
		// never arrive.
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// This must stay paired with registerReceiver in onStart. Unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Caches checkbox references and sets up the entries whose state depends on the device, the
	 * database or resource flags. It ends by building the mode list, which needs fiskalizacijaPref
	 * already bound.
	 */
	private void bindPrefViews() {
		googleLoginPref = (CheckBoxPreference) findPreference(getString(R.string.key_google_login));
		fiskalizacijaPref = (CheckBoxPreference) findPreference(getString(R.string.key_fiskalizacija));
		brziUvozPref = (CheckBoxPreference) findPreference(getString(R.string.key_brzi_uvoz));
		defaultRootPref = (CheckBoxPreference) findPreference(getString(R.string.key_default_root_za_uvoz));
		monetaSetupPref = (CheckBoxPreference) findPreference(getString(R.string.key_moneta_set_up));

		// The Z1 phone-number entry is usable only when Common.hasSmsApp finds an SMS app on the
		// device.
		boolean hasSms = Common.hasSmsApp(this);
		Preference pref_mobitel_z1 = findPreference(getString(R.string.key_mobitel_z1));
		if (pref_mobitel_z1 != null) {
			pref_mobitel_z1.setEnabled(hasSms);
		}
		
		// First fill of the printer lists. The refresh receiver, the printer editor's return
		// (request 3) and clearGoogleLogin rebuild them later.
		populatePrinterPrefs(((FiskalApplicationBase) getApplication()).getDaoSession(), getString(R.string.SettingsActivity_printer_nijeodabran_text),
                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna)),
                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna2)),
                (ListPreference) findPreference(getString(R.string.key_printer_z2)));
		
		if (fiskalizacijaPref != null) {
	        // The fiscalization toggle can change only in normal mode. default_mode applies when
	        // no mode is stored.
	        String mode_value = preferences.getString(R.string.key_mode, R.string.default_mode);
	        boolean fiskalizacija_enabled = mode_value.equals(Common.MODE_NORMAL); 
	        fiskalizacijaPref.setEnabled(fiskalizacija_enabled);
		}
		
    	final Preference pref_newversion = findPreference(getString(R.string.key_newversion));
    	if (pref_newversion != null) {
    		// When the resource flag turns in-app updates off, the new-version entry is removed.
    		// Otherwise clicks reach onPreferenceClick, which starts InstallNewApkService.
    		if (getResources().getBoolean(R.bool.update_aplikacije_iz_aplikacije)) {
    			pref_newversion.setOnPreferenceClickListener(this);
    		} else {
    			PreferenceCategory cat = (PreferenceCategory)findPreference("cat_napredno");
    			cat.removePreference(pref_newversion);
    		}
    	}
    	
		// Must come after fiskalizacijaPref is bound, because which modes are offered depends on
		// its checked state.
		setupModeEntries();
	}
	

	/**
	 * Walks the group recursively. In training mode every entry except the mode selector is
	 * disabled; in normal mode every entry is enabled. The blanket enable would undo the import
	 * locks and flavour-specific hiding, so those two helpers run again at the end. Because the
	 * method recurses, they also run once for each nested group.
	 */
	private void applyModeToPreferences(PreferenceGroup pg, boolean training) {
		for (int i = 0; i < pg.getPreferenceCount(); i++) {
			Preference pref = pg.getPreference(i);
			// u trening modu sve osim izbora moda je onemoguceno
			if (getString(R.string.key_mode).equalsIgnoreCase(pref.getKey()) || !training) {
				// Re-enables the group that directly holds the mode selector. That group's parent
				// loop disabled it a moment earlier in training mode, and a disabled parent
				// disables its children.
				pg.setEnabled(true);
				pref.setEnabled(true);
			} else {
				pref.setEnabled(false);
			}
			// Recursion comes after the group's own enabled state is set, so the nested pass can
			// re-enable it when it holds the mode selector.
			if (pref instanceof PreferenceGroup) {
				applyModeToPreferences((PreferenceGroup) pref, training);
			}
		}
		if (!training) {
			disableEditsAfterXmlImport();
			hideUnavailablePrefs();
		}
	}
		
	/**
	 * Walks the hierarchy recursively. Leaves get this activity as change and click listener, and
	 * dialog-type leaves with a non-empty stored string get that value, or the matching list
	 * label, as summary. Groups get a click listener instead.
	 */
	private void initPreferenceSummaries(PreferenceGroup pg) {
		
		
		for (int i = 0; i < pg.getPreferenceCount(); i++) {
			Preference pref = pg.getPreference(i);
			Log.v("FiskalPhone", "preferenct " + pref.getKey() + " " + pref.getClass().getSimpleName());
			if (pref instanceof PreferenceGroup) {
				initPreferenceSummaries((PreferenceGroup) pref);
				pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Returning false lets the framework continue its default click handling
						// for the nested screen after onNestedScreenClick runs.
						onNestedScreenClick();
						return false;
					}
				});
			} else {
				pref.setOnPreferenceChangeListener(this);
				pref.setOnPreferenceClickListener(this);
				SharedPreferences shP = pg.getPreferenceManager().getSharedPreferences();
				try {
					// Only dialog preferences get a summary, and only when the stored string is
					// non-empty. A key stored as a non-string type makes getString throw
					// ClassCastException, which the catch below logs before moving on.
					if (pref instanceof DialogPreference && !TextUtils.isEmpty(shP.getString(pref.getKey(), null))) {
						if (pref instanceof ListPreference) {
							ListPreference lp = (ListPreference) pref;
							// findIndexOfValue returns -1 for a value not in the list, which
							// leaves no label to show. When the values array is longer than the
							// labels, a matching position past the last label resets the value to
							// the first option. For example, with 4 values and 3 labels, stored
							// value 4 gives pos 3 and a reset.
							int pos = lp.findIndexOfValue(lp.getValue());
							if (pos != -1) {
								if (pos < lp.getEntries().length) {
									lp.setSummary(lp.getEntries()[pos]);
								} else {
									lp.setValue(lp.getEntryValues()[0].toString());
								}
							}
							// Recomputed after any reset above, so the summary shows the value the
							// list now holds.
							pref.setSummary(((ListPreference) pref).getEntry());
						} else {
							pref.setSummary(shP.getString(pref.getKey(), null));
						}
					} else {
						Log.v("FiskalPhone", "Settings Empty " + pref.getKey());
					}
				} catch (Exception e) {
					Log.w("FiskalPhone", pref.getKey() + ":" + e.getMessage());
				}
			}
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared. After invalidateOptionsMenu in a mode change, the
		// restore item's visibility follows the new mode.
		updateMenuVisibility(menu, preferences.getString(R.string.key_mode, ""));
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Restore is offered only in normal mode. itemRestore must exist in the inflated
	 * activity_settings menu, or findItem returns null.
	 */
	private void updateMenuVisibility(Menu menu, String mode) {
		boolean normal = Common.MODE_NORMAL.equalsIgnoreCase(mode);
		MenuItem itemRestore = (MenuItem) menu.findItem(R.id.itemRestore);
		itemRestore.setVisible(normal);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
	    if (item.getItemId() == android.R.id.home) {
	        // The up/home button just closes settings.
	        finish();
	        consumed = true;
	    } else if (item.getItemId() == R.id.itemRestore) {
			// The Yes button opens the Drive picker limited to names ending in "db.gz", the suffix
			// backupDatabase produces, sorted by modification time. It uses request code 7, which
			// onActivityResult sends to restoreFromDrive. The dialog cannot be dismissed without
			// choosing.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.SettingsActivity_sigurno_zelite_restore_dialog_title)
			.setMessage(R.string.SettingsActivity_sigurno_zelite_restore_dialog_message)
			.setPositiveButton(getString(R.string.da), new OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	Intent intent = new Intent(SettingsActivity.this, DriveFilePickerActivity.class);
					String[] sufix = new String[] { "db.gz" };
					intent.putExtra("sufix", sufix);
					intent.putExtra("sort", DriveFilePickerActivity.EXTRA_SORT_MODIFED);
					SettingsActivity.this.startActivityForResult(intent, 7);
				}
				
			})
			.setNegativeButton(getString(R.string.ne), this)
			.setCancelable(false);
			alertDialog.create().show();
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Builds the work-mode list from resource arrays. The first entry is always kept, the second
	 * only while fiscalization is checked, and every entry from index 2 on is kept. Labels and
	 * values are filtered in step so their indexes stay aligned. For example, four entries with
	 * fiscalization unchecked give entries 0, 2 and 3. The arrays need at least one item, and a
	 * second one when fiscalization is checked.
	 */
	public void setupModeEntries() {
		ListPreference mode = (ListPreference) findPreference(getString(R.string.key_mode));
		if (mode != null) {
			String[] entries = getResources().getStringArray(R.array.SettingsActivity_mode_entries);
			String[] entryValues = getResources().getStringArray(R.array.SettingsActivity_mode_values);
			ArrayList<String> filteredEntries = new ArrayList<String>();
			filteredEntries.add(entries[0]);
			if (fiskalizacijaPref != null && fiskalizacijaPref.isChecked())
				filteredEntries.add(entries[1]);
			ArrayList<String> filteredValues = new ArrayList<String>();
			filteredValues.add(entryValues[0]);
			if (fiskalizacijaPref != null && fiskalizacijaPref.isChecked())
				filteredValues.add(entryValues[1]);
			for(int i = 2; i < entries.length; i++) {
				filteredEntries.add(entries[i]);
				filteredValues.add(entryValues[i]);
			}
			// A pre-sized array, so toArray fills it rather than making a new one.
			String[] dummy = new String[filteredValues.size()];
			mode.setEntries(filteredEntries.toArray(new String[filteredEntries.size()]));
			mode.setEntryValues(filteredValues.toArray(dummy));
			// Set again here although initPreferenceSummaries also sets it, because this method
			// runs after later fiscalization changes too.
			mode.setOnPreferenceChangeListener(this);
		}
	}
	
	/**
	 * When the business is outside VAT, the receipt-format list is cut to its first label and
	 * value, and the stored format is forced to the Maloprodajni ordinal as a string. The list
	 * shows that as selected only if the first value string equals that ordinal. Inside VAT
	 * nothing changes. It runs again after certificate setup succeeds.
	 */
	private void setupReceiptFormat() {
		boolean pdvUSustavu = preferences.getBoolean(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu);
		if (!pdvUSustavu) {
			ListPreference formatRacunaPref = (ListPreference)findPreference(getString(R.string.key_format_racuna));
			String filteredEntry = getResources().getStringArray(R.array.SettingsActivity_format_racuna_entries)[0];
			formatRacunaPref.setEntryValues(new String[]{getResources().getStringArray(R.array.SettingsActivity_format_racuna_values)[0]});
			formatRacunaPref.setEntries(new String[]{filteredEntry});
			preferences.setString(R.string.key_format_racuna, String.valueOf(Common.FormatRacuna.Maloprodajni.ordinal()));
		}
	}
	
	/**
	 * Queries active printers and builds parallel label and value arrays. Index 0 is the "no
	 * printer" item with value "", followed by each printer's id as a string. For example, active
	 * printers with ids 5 and 9 give values "", "5", "9". Each given list gets the same arrays.
	 * Summaries update only when at least one printer exists. A stored id of a printer no longer
	 * active gives -1 and leaves its summary unchanged.
	 */
	private static void populatePrinterPrefs(DaoSession session, String noPrinterText, ListPreference... printerPrefs) {
		List<Printeri> printers = session.getPrinteriDao().queryBuilder().where(PrinteriDao.Properties.Aktivan.eq(Boolean.valueOf(true)), new WhereCondition[]{}).list();
		CharSequence[] values = new CharSequence[printers.size() + 1];
		CharSequence[] names = new CharSequence[printers.size() + 1];
		// prva stavka je "printer nije odabran"
		values[0] = "";
		names[0] = noPrinterText;
		for (int i = 0; i < printers.size(); i++) {
			values[i + 1] = printers.get(i).getId().toString();
			names[i + 1] = printers.get(i).getNaziv();
		}
		for (ListPreference printerPref : printerPrefs) {
			printerPref.setEntries(names);
			printerPref.setEntryValues(values);
			if (printers.size() > 0) {
				int pos = printerPref.findIndexOfValue(printerPref.getValue());
				if (pos != -1) {
					if (pos < names.length) {
						printerPref.setSummary(names[pos]);
					} else {
						printerPref.setValue(values[0].toString());
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public void startActivity(Intent intent) {
		// Sends every plain startActivity call through startActivityForResult with request code 0,
		// including PrijavePpListActivity and QuickSetupActivity. onActivityResult is therefore
		// called on their return, and no branch there handles 0.
		super.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		final HashMap<String, String> flurryParams =  new HashMap<String, String>();
		if (requestCode == 11) {
			// The change listener returned false when Moneta was checked, so the flag and checkbox
			// become true only here, on success.
			if (resultCode == Activity.RESULT_OK) {
				preferences.setBoolean(R.string.key_moneta_set_up, true);
				monetaSetupPref.setChecked(true);
				// Failures of the background build do not undo the setting.
				Service.createSslSocketFactoryInBackground(getApplicationContext());
				flurryParams.put(Common.EVENT_PARAM_USPJEH, "true");
			} else {
				flurryParams.put(Common.EVENT_PARAM_USPJEH, "false");
				monetaSetupPref.setChecked(false);
			}
			FlurryAgent.logEvent(Common.EVENT_MONETA, flurryParams);
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// On success the flag is stored, the box is checked, and the mode list is rebuilt
				// so the second mode entry appears. The receipt format is reapplied, and Flurry
				// records whether a demo certificate was installed.
				FiskalPhoneApplication.getTracker().logFirebaseEvent("FISKALIZACIJA_SETUP_END");
				preferences.setBoolean(R.string.key_fiskalizacija, true);
				fiskalizacijaPref.setChecked(true);
				setupModeEntries();
				setupReceiptFormat();
				flurryParams.put(Common.EVENT_PARAM_DEMO, preferences.getBoolean(R.string.key_demo_cert, false)+"");
				flurryParams.put(Common.EVENT_PARAM_USPJEH, "true");
			} else {
				flurryParams.put(Common.EVENT_PARAM_USPJEH, "false");
				// On cancel or failure the checkbox is explicitly unchecked.
				fiskalizacijaPref.setChecked(false);
			}
			FlurryAgent.logEvent(Common.EVENT_FISKALIZACIJA, flurryParams);
		} else if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				FlurryAgent.logEvent(Common.EVENT_PROMJENA_ADRESE);
			}
		} else if (requestCode == 7) {
			if (resultCode == Activity.RESULT_OK) {
				FlurryAgent.logEvent(Common.EVENT_RESTORE_BAZE);
				// A missing intent or missing extras gives a null id, and restoreFromDrive then
				// does nothing.
				String fileId = intent == null || intent.getExtras() == null ? null : intent.getExtras().getString("fileid");
				restoreFromDrive(fileId);
			}
		} else if (requestCode == 8) {
			if (resultCode == Activity.RESULT_OK) {
				// Here the intent and its extras are read without checks on RESULT_OK, so the
				// picker must return "fileid" in them.
				String fileId = intent.getExtras().getString("fileid");
				preferences.setString(R.string.key_brzi_uvoz_file_id, fileId);
				brziUvozPref.setChecked(true);
			}
		} else if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				String fileId = intent.getExtras().getString("fileid");
				preferences.setString(R.string.key_default_root_za_uvoz_file_id, fileId);
				defaultRootPref.setChecked(true);
			}			
		} else if (requestCode == REQ_PICK_LOGIN) {
			// A successful login also turns on both Z-report backups, the text export and the SQL
			// database. clearGoogleLogin turns the same two off.
			if (resultCode == Activity.RESULT_OK) {
				FiskalPhoneApplication.getTracker().logFirebaseEvent("GOOGLE_LOGIN_END");
				FlurryAgent.logEvent(Common.EVENT_GOOGLE_PRIJAVLJEN, true);
				preferences.setBoolean(R.string.key_google_login, true);
				googleLoginPref.setChecked(true);
				preferences.setBoolean(R.string.key_backup_txt_export_z, true);
				CheckBoxPreference export_BackupZ = (CheckBoxPreference) findPreference(getString(R.string.key_backup_txt_export_z));
				export_BackupZ.setChecked(true);
				preferences.setBoolean(R.string.key_backup_sql_baze_z, true);
				CheckBoxPreference backup_SqlBazeZ = (CheckBoxPreference) findPreference(getString(R.string.key_backup_sql_baze_z));
				backup_SqlBazeZ.setChecked(true);
			} else {
				googleLoginPref.setChecked(false);
				FlurryAgent.logEvent(Common.EVENT_GOOGLE_PRIJAVLJEN, false);
			}
		} else if (requestCode == 3) {
			// Runs whatever the result code is. The selected receipt printer is reapplied, then
			// the lists are rebuilt so added, renamed or deactivated printers show up.
			String selectedPrinter = preferences.getString(R.string.key_default_printer_racuna, null);
			if (selectedPrinter != null) {
				ListPreference printerPref = (ListPreference) findPreference(getString(R.string.key_default_printer_racuna));
				printerPref.setValue(selectedPrinter);
			}
			populatePrinterPrefs(((FiskalApplicationBase) getApplication()).getDaoSession(), getString(R.string.SettingsActivity_printer_nijeodabran_text),
	                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna)),
	                (ListPreference) findPreference(getString(R.string.key_default_printer_racuna2)),
	                (ListPreference) findPreference(getString(R.string.key_printer_z2)));
		} else if (requestCode == 6) {
			// A successful import wizard also closes settings.
			if (resultCode == RESULT_OK)
				finish();
		}
	}
	
	/**
	 * Registers itself on the Otto bus in its constructor. submitPremisesRegistration creates it
	 * just before certifikat.registerPp, so the response cannot come before the subscription. Otto
	 * delivers by the event's type hierarchy, so both the HR and SI response subclasses reach the
	 * handler.
	 */
	class PpClosureListener {
		public PpClosureListener() {
			FiskalApplicationBase.getBus().register(this);
		}
		
		@com.squareup.otto.Subscribe
		public void onPrijavaPoslovnogProstoraEvent(PrijavaPoslovnogProstoraResponseEvent event) {
			// A confirmed success switches fiscalization off locally, rebuilds the mode list and
			// shows the message id. A success that is not confirmed does nothing except unregister
			// below.
			if (event.isSuccess()) {
				if (event.isConfirmed()) {
					preferences.setBoolean(R.string.key_fiskalizacija, false);
					fiskalizacijaPref.setChecked(false);
					setupModeEntries();
					// Stays "?" when the event is neither the HR nor the SI subclass.
					String idPoruke = "?";
					if (event instanceof PrijavaPoslovnogProstoraResponseEventHr) {
						idPoruke = ((PrijavaPoslovnogProstoraResponseEventHr) event).getOdgovor().zaglavlje.idPoruke;
					} else if (event instanceof PrijavaPoslovnogProstoraResponseEventSi) {
						idPoruke = ((PrijavaPoslovnogProstoraResponseEventSi) event).getResponse().Header.MessageID;
					}
					Log.i("FiskalPhone", "Uspješno zatvoren poslovni prostor, idPoruke=" + idPoruke);
					Toast.makeText(
						SettingsActivity.this,
						getString(R.string.SettingsActivity_zatvaranje_uspjesno_toast) + " " + idPoruke, 
						Toast.LENGTH_LONG
					).show();				
				}
			} else {
				// nije uspjesno poslana
				Exception ex = event.getException();
				// A failed response with no exception attached shows nothing to the user.
				if (ex != null) {
					Common.showError(SettingsActivity.this, ex);
				}
			}
			// Runs for every outcome, so each closure needs a new listener. Clearing the field
			// drops the last reference held by the activity.
			FiskalApplicationBase.getBus().unregister(this);
			ppClosureListener = null;
		}

	}
	
	
	/**
	 * Does nothing when fileId is null. Otherwise a worker thread downloads the Drive file, unzips
	 * it into "<db path>.restore", closes the database, clears the session cache and renames the
	 * file over the database path. The handler, made on the calling UI thread, gets what=1 on
	 * success and what=0 with the exception on failure.
	 */
	private void restoreFromDrive(final String fileId) {
		FiskalApplicationBase.getTracker().logFirebaseEvent("RESTORE");
		final DaoSession session = ((FiskalApplicationBase) getApplication()).getDaoSession();
		final Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(android.os.Message message) {
	            if (message.what == 0) {
	            	Exception ex = (Exception)message.obj;
	            	Common.showError(SettingsActivity.this, ex);
	            } else {
	            	// A null mode makes switchWorkMode reuse the stored mode and load settings
	            	// from the restored database's Postavke row. post=true then turns
	            	// fiscalization off.
	            	switchWorkMode(SettingsActivity.this, null, true);
	            	Toast.makeText(SettingsActivity.this, getString(R.string.SettingsActivity_restore_gotov_toast), Toast.LENGTH_SHORT).show();
	            	finish();
	            }
	            return true;
			}
		});
		if (fileId != null) {
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					android.os.Message msg = handler.obtainMessage();
					InputStream stream = null;
					GZIPInputStream zipStream = null;
					FileOutputStream outStream = null;
		            try {		           
		                // Builds the OAuth credential on this worker thread, since token refresh
		                // and the Drive download do network I/O that must not run on the UI
		                // thread.
		                Credential credential = LoginAppAuthActivity.buildCredential(SettingsActivity.this, accountName);
	
		                HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
		                JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		                Drive drive = new Drive.Builder(httpTransport, jsonFactory, credential).build();
		                
		                // The file is streamed and unzipped in 4000-byte chunks rather than loaded
		                // into memory whole.
		                stream = drive.files().get(fileId).executeMediaAsInputStream();
		                zipStream = new GZIPInputStream(new BufferedInputStream(stream));
		                SQLiteDatabase db = session.getDatabase();
		                
		                File outFile = new File(db.getPath() + ".restore");
		                outStream = new FileOutputStream(outFile);
		                byte[] buffer = new byte[4000];
		                int read = 0;
		                while((read = zipStream.read(buffer))>0) {
		                	outStream.write(buffer, 0, read);
		                }
		                // Closed explicitly before the database is closed and renamed, so the
		                // restore file is complete. The finally block closes quietly again on
		                // every path, which covers the error paths.
		                outStream.close();
		                zipStream.close();
		                stream.close();
		                // The database is closed and the session's entity cache cleared before the
		                // rename, so no open handle or cached entity refers to the old file. A
		                // failed rename throws an IOException carrying the path, which reaches the
		                // handler as what=0.
		                db.close();
		                session.clear();
		                if (!outFile.renameTo(new File(db.getPath()))) {
		                	throw new IOException(db.getPath());
		                }
		                
		                msg.what = 1;
		            } catch (Exception ex) {
		            	msg.what = 0;
		            	msg.obj = ex;
		            } finally {
		            	Common.closeQuietly(outStream);
		            	Common.closeQuietly(zipStream);
		            	Common.closeQuietly(stream);
		            }
		            // Sent after finally, so all streams are closed before the UI thread reacts.
		            msg.sendToTarget();
				}
				
			}).start();
        }
	}

	
	@Override
	public boolean onPreferenceClick(final Preference pref) {
		
		final HashMap<String, String> flurryParams =  new HashMap<String, String>();
		DaoSession session = ((FiskalApplicationBase)getApplication()).getDaoSession();
		
		// A separate if, not part of the chain below. For this key the chain that follows runs but
		// matches nothing.
		if (pref.getKey().equals(getString(R.string.key_password))) {
			final EditText et = new EditText(SettingsActivity.this);
			et.setHint(R.string.SettingsActivity_lozinka_fina_certifikata_hint);
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
			.setView(et)
			.setMessage(getString(R.string.SettingsActivity_fiskalizacija_off_jeste_sigurni_dialog_message))
			.setPositiveButton(getString(R.string.SettingsActivity_prihvati), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Stored only when it opens the installed certificate, so the password that
						// guards switching fiskalizacija off and closing the premises cannot be
						// replaced by one that does not belong to the certificate.
						FileInputStream certificate = new FileInputStream(new File(getFilesDir(), Common.CERTIFIKAT_FILE_NAME));
						try {
							// Throws when the password does not open the certificate file in the
							// app's files directory. The catch then shows the error and nothing is
							// stored.
							FiskalApplicationBase.mCountry.loadCertificate(SettingsActivity.this, certificate, et.getText().toString(), null, null);
						} finally {
							certificate.close();
						}
						// The stored form is SimpleProtector's output. The closure dialog and the
						// fiscalization-off dialog both encrypt what the user types and compare it
						// with this string, so encrypt must give the same output for the same
						// input.
						String encrypted = SimpleProtector.encrypt(et.getText().toString());
						preferences.setString(R.string.key_password, encrypted);
						Toast.makeText(SettingsActivity.this, R.string.fina_lozinka_promijenjena, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Common.showError(SettingsActivity.this, e);
					}
				}				
			})
			.setNegativeButton(getString(R.string.EditActivity_odustani), SettingsActivity.this)
			.setCancelable(true);
			alertDialog.create().show();
		}
		
		// Starts the address-change wizard with request code 4. Flurry logs the attempt here and
		// logs a success on return.
		if (pref.getKey().equals(getString(R.string.key_poslovniprostor_promjena_adrese))) {
			flurryParams.put("", Common.EVENT_PARAM_PROMJENA_ADRESE_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			Intent promjenaAdreseIntent = new Intent(this, WizardPromjenaAdrese.class);
			startActivityForResult(promjenaAdreseIntent, 4);
		} else if (pref.getKey().equals(getString(R.string.key_poslovniprostor_zatvaranje))) {
			FiskalApplicationBase.getTracker().logFirebaseEvent("ZATVARANJE_PP");
				// Closure dialog with the premises label prefilled from preferences. The entered
				// password is checked against the stored encrypted one, and the request is
				// submitted only on a match.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				ViewGroup container = (ViewGroup) inflater.inflate(R.layout.zatvaranje_pp_dialog, null);
				final EditText lozinka = (EditText) container.findViewById(R.id.lozinka);
				final EditText oznaka_pp = (EditText) container.findViewById(R.id.oznaka_pp); 
				oznaka_pp.setText(preferences.getString(R.string.key_oznaka_pp, R.string.default_oznaka_pp));
				
				alertDialog.setView(container)
				.setTitle(getString(R.string.SettingsActivity_sigurno_zelite_zatvaranje_dialog_title))
				.setMessage(getString(R.string.SettingsActivity_sigurno_zelite_zatvaranje_dialog_message))
				.setPositiveButton(getString(R.string.SettingsActivity_prihvati), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String unijetaLozinka = lozinka.getText().toString();
						try {
							String encrypted = SimpleProtector.encrypt(unijetaLozinka);
							String vecUnesenaLozinka = preferences.getString(R.string.key_password, "");
							if (encrypted.equals(vecUnesenaLozinka))
								submitPremisesRegistration(oznaka_pp.getText().toString()); 
							else 
								Toast.makeText(SettingsActivity.this, getString(R.string.errNeispravna_lozinka), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Common.showError(SettingsActivity.this, e);
						}
					}				
			})
			.setNegativeButton(getString(R.string.EditActivity_odustani), SettingsActivity.this)
			.setCancelable(true);
			alertDialog.create().show();

			// The attempt is logged when the dialog opens, not when the user confirms.
			flurryParams.put("", Common.EVENT_PARAM_ZATVARANJE_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		} else if (pref.getKey().equals(getString(R.string.key_prijave_pp))) {
			Intent prijavePpIntent = new Intent(this, PrijavePpListActivity.class);
			// Uses the overridden startActivity, so this launches with request code 0.
			startActivity(prijavePpIntent);
		} else if (pref.getKey().equals(getString(R.string.key_maticni_npu))) {
			// The NPU editor opens without the analytics events the other master-data editors
			// send.
			startEditList(NpuEditFragment.class, NpuEditListFragment.class);
		} else if (pref.getKey().equals(getString(R.string.key_mat_grupe))) {
			startEditList(GrupeEditFragment.class, GrupeEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_GRUPE);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Grupe");
		} else if (pref.getKey().equals(getString(R.string.key_mat_artikli))) {
			startEditList(ArtikliEditFragment.class, ArtikliEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_ARTIKLI);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Artikli");
		} else if (pref.getKey().equals(getString(R.string.key_mat_operateri))) {
			startEditList(OperateriEditFragment.class, OperateriEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_OPERATERI);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Operateri");
		} else if (pref.getKey().equals(getString(R.string.key_mat_nacini_placanja))) {
			startEditList(NaciniPlacanjaEditFragment.class, NaciniPlacanjaEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_NACINI_PLACANJA);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Načini plaćanja");
		} else if (pref.getKey().equals(getString(R.string.key_mat_porezne_grupe))) {
			startEditList(PorezneGrupeEditFragment.class, PorezneGrupeEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_POREZNE_GRUPE);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Porezne grupe");
		} else if (pref.getKey().equals(getString(R.string.key_mat_partneri))) {
			startEditList(PartneriEditFragment.class, PartneriEditListFragment.class);
			
			flurryParams.put(Common.EVENT_PARAM_TABLICA, Common.EVENT_PARAM_PARTNERI);
			FlurryAgent.logEvent(Common.EVENT_MATICNI, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Partneri");
		} else if (pref.getKey().equals(getString(R.string.key_mat_uvoz))) {
			flurryParams.put("", Common.EVENT_PARAM_UVOZ_PODATAKA_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);

			// Quick import, when turned on and a spreadsheet id is stored, imports every worksheet
			// named in UvozGD.worksheetNames at once. With no stored id nothing happens. Without
			// quick import the wizard opens instead.
			boolean brzi_uvoz = (brziUvozPref != null && brziUvozPref.isChecked()); 
			if (brzi_uvoz) {
				FiskalApplicationBase.getTracker().logFirebaseEvent("BRZI_UVOZ_PODATAKA");
				Bundle activeWorksheets = new Bundle();
				for (String worksheetName : UvozGD.worksheetNames) {
					activeWorksheets.putBoolean(worksheetName, true);
				}
				String fileId = preferences.getString(R.string.key_brzi_uvoz_file_id, null);
				if (fileId != null) {
					try {
						WizardUvozPodataka.importGoogleDriveWorksheets(fileId, activeWorksheets, true, session, this, null, accountName);
						Toast.makeText(this, getString(R.string.SettingsActivity_pokrenut_je_uvoz_podataka_pricekajte_toast), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Common.showError(this, e);
					}
				}
			} else {
				// "root" is used when the default-root option is off or no folder id is stored.
				String root_id = (defaultRootPref != null && defaultRootPref.isChecked()) ? preferences.getString(R.string.key_default_root_za_uvoz_file_id, "root") : "root";
				Intent wuIntent = new Intent(SettingsActivity.this, WizardUvozPodataka.class);
				wuIntent.putExtra("ROOT", root_id);
				startActivityForResult(wuIntent, 6);
			}
			
		} else if (pref.getKey().equals(getString(R.string.key_mat_izvoz))) {
			flurryParams.put("", Common.EVENT_PARAM_IZVOZ_PODATAKA_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			
			// Writes the data as XML to a temporary file and hands it to ExportIntentService. It
			// then starts a database backup with the same millisecond suffix, so both files from
			// one export share it. For example, suffix 12345 gives "backup_12345.db.gz".
			try {
				SyncXmlNative xmlDataProvider = new SyncXmlNative(session);
				String prefix = Common.removeDiacritics(xmlDataProvider.getFilePrefix());
				String sufix = Common.removeDiacritics(xmlDataProvider.getFileSuffix());
				// File.createTempFile throws IllegalArgumentException for a prefix under three
				// characters. That would be caught below and shown.
				File tempFile = File.createTempFile(prefix, sufix, Common.getUploadsDir(this));
				FileOutputStream fos = new FileOutputStream(tempFile);
				try {
					xmlDataProvider.write(fos);
				} finally {
					// Closed before startExport, so the service gets the complete XML file.
					fos.close();
				}
				String name_suffix = String.valueOf(System.currentTimeMillis());
				ExportIntentService.startExport(this, tempFile, Common.removeDiacritics(prefix + name_suffix + sufix), "",  null, "text/xml", "backup");
				backupDatabase(session, this, "backup_" + name_suffix);
				Toast.makeText(this, getString(R.string.SettingsActivity_spremanje_sigurnosne_kopije_je_pokrenuto_toast), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Common.showError(this, e);
			}
			
		} else if (pref.getKey().equals(getString(R.string.key_mat_quick))) {
			Intent quickIntent = new Intent(this, QuickSetupActivity.class);
			// Goes through the overridden startActivity, so request code 0 applies.
			quickIntent.putExtra(QuickSetupActivity.EXTRA_BRISATI, false);
			startActivity(quickIntent);

			FlurryAgent.logEvent(Common.EVENT_BRZI_UNOS);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Uređivanje podataka", "Brzi unos");
		} else if (pref.getKey().equals(getString(R.string.key_newversion))) {
				Intent i = new Intent(this, InstallNewApkService.class);
				// Flags the check as one the user started, as opposed to a background check by
				// InstallNewApkService.
				i.putExtra("MANUAL_CHECK", true);
				startService(i);
				
				flurryParams.put("", Common.EVENT_PARAM_NOVA_VERZIJA);
				FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		} else if (pref.getKey().equals(getString(R.string.key_gcp_referesh))) {
			Intent i = new Intent(this, EditListActivity.class);
		    i.putExtra("EDIT_FRAGMENT_CLASS", PrinteriEditFragment.class);
		    i.putExtra("LIST_FRAGMENT_CLASS", PrinteriEditListFragment.class);
			// Request code 3 makes onActivityResult rebuild the printer lists when the editor
			// closes.
			startActivityForResult(i, 3);

			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			
		}
		return true;
	}
	
	/**
	 * Static, so any caller with a context and session can use it. First, inside one transaction,
	 * it replaces the Postavke table with a single row built from the current preferences, so the
	 * backup file carries the settings. After a restore, switchWorkMode reads that row back. It
	 * then gzips the raw database file into a temp file and hands it to ExportIntentService as
	 * namePrefix + ".db.gz".
	 */
	public static void backupDatabase(final DaoSession session, Context context, String namePrefix)
      		throws IOException, FileNotFoundException {
		FiskalApplicationBase.getTracker().logFirebaseEvent("BACKUP");
		final FiskalPreferences prefs = FiskalPreferences.getInstance(context);
		session.runInTx(new Runnable() {
			@Override
			public void run() {
				Postavke dbPostavke = prefs.loadPostavke(null);
				session.getPostavkeDao().deleteAll();
				session.getPostavkeDao().insert(dbPostavke);
			}
		});
		File dbFile = new File(session.getDatabase().getPath());
		
        
        // The temp file lives in the uploads directory, the same one the XML export uses.
        File outFile = File.createTempFile("sqlite.db", ".gzip", Common.getUploadsDir(context));
        FileInputStream finputStream = new FileInputStream(dbFile);
        FileOutputStream foutStream = null;
        GZIPOutputStream gzipStream = null;
        try {
            foutStream = new FileOutputStream(outFile);
            gzipStream = new GZIPOutputStream(new BufferedOutputStream(foutStream));
            int read = 0;
            byte[] buffer = new byte[2048];
            // Copies the database file in 2048-byte chunks through the buffered gzip stream.
            while((read = finputStream.read(buffer))>0) {
            			gzipStream.write(buffer, 0, read);
            }
            // Explicit closes on success make GZIPOutputStream write its trailer before the export
            // starts. The finally block closes quietly when an exception cut the copy short.
            finputStream.close();
            gzipStream.close();
            foutStream.close();
        } finally {
            Common.closeQuietly(finputStream);
            Common.closeQuietly(gzipStream);
            Common.closeQuietly(foutStream);
        }
        // The description uses MEDIUM date and time styles in the country's locale.
        String timestamp = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(System.currentTimeMillis());
        String prefix = Common.removeDiacritics(context.getString(R.string.SettingsActivity_gzip_komprimirana_sqlite_baza_stanje_));
        ExportIntentService.startExport(context, outFile, namePrefix + ".db.gz",  prefix + timestamp, null, "application/gzip", "backup");
	}

	/**
	 * Used by the closure dialog. Reads address, tax id, working hours and start date from
	 * preferences. Missing building, section and cadastral numbers default to 0.0, and a missing
	 * start date becomes time 0. Builds a PrijavePp with the certificate's issuer code and the
	 * current time, creates the response listener, then has the certificate send the request. Any
	 * exception is shown to the user.
	 */
	private void submitPremisesRegistration(String oznakaPP) {
		String kbr = preferences.getString(R.string.key_adresa_kbr, null);
		String kbrd = preferences.getString(R.string.key_adresa_dodatak_kbr, "");
		String ptt = preferences.getString(R.string.key_adresa_ptt, null);
		String naselje = preferences.getString(R.string.key_adresa_naselje, null);
		String opcina = preferences.getString(R.string.key_adresa_opcina, null);
		String ulica = preferences.getString(R.string.key_adresa_ulica, null);
		String ostala_adresa = preferences.getString(R.string.key_adresa_ostalo, null);
		double BuildingNumber = preferences.getDouble(R.string.key_adresa_BuildingNumber, 0.0);
        double BuildingSectionNumber = preferences.getDouble(R.string.key_adresa_BuildingSectionNumber, 0.0);
        double CadastralNumber = preferences.getDouble(R.string.key_adresa_CadastralNumber, 0.0);
		
		
		String oibPoduzetnika = preferences.getString(R.string.key_oib_poduzetnika, null);
		String vrijemeRada = preferences.getString(R.string.key_radno_vrijeme, null);
		long datumPocetkaPrimjene = preferences.getLong(R.string.key_datum_pocetka_primjene, 0L);
		
		// For the Croatian flavour with a physical address, the "other address" field is sent as
		// null.
		if (preferences.getBoolean(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka) && FiskalApplicationBase.flavourCountry == Flavours.Country.hr)
			ostala_adresa = null;
		
		try {
			FiskalCertificate certifikat = ((FiskalApplicationBase) getApplication()).getCertificate();
			PrijavePp prijavaPp = new PrijavePp(null, oibPoduzetnika, oznakaPP, ulica, kbr, kbrd, ptt, naselje, opcina, ostala_adresa, vrijemeRada, 
				new Date(datumPocetkaPrimjene), null, certifikat.getIssuerCode(), Calendar.getInstance().getTime(), null, Double.valueOf(BuildingNumber), Double.valueOf(BuildingSectionNumber), Double.valueOf(CadastralNumber)
			);
			// Only the Croatian flavour sets the specific-purpose field, to the developer_id
			// string.
			if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr)
				prijavaPp.setSpecificnaNamjena(getString(R.string.developer_id));
			DaoSession session = ((FiskalApplicationBase)getApplication()).getDaoSession();
			// Created before registerPp so the subscriber is on the bus before any response event
			// is posted.
			ppClosureListener = new PpClosureListener();
			certifikat.registerPp(session, prijavaPp);
		} catch (Exception e) {
			Common.showError(this, e);
		}
	}


	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		
		final HashMap<String, String> flurryParams =  new HashMap<String, String>();
		((FiskalApplicationBase)getApplication()).getDaoSession();
		
		if (pref.getKey().equals(getString(R.string.key_dnevno_grupe)) || pref.getKey().equals(getString(R.string.key_dnevno_artikli)) || pref.getKey().equals(getString(R.string.key_dnevno_operateri)) || pref.getKey().equals(getString(R.string.key_dnevno_sati))) {
			flurryParams.put("", Common.EVENT_PARAM_DNEVNO);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}
		
		if (pref.getKey().equals(getString(R.string.key_period_grupe)) || pref.getKey().equals(getString(R.string.key_period_artikli)) || pref.getKey().equals(getString(R.string.key_period_operateri)) || pref.getKey().equals(getString(R.string.key_period_sati))) {
			flurryParams.put("", Common.EVENT_PARAM_PERIODICKO);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}

		if (pref.getKey().equals(getString(R.string.key_connectionTimeOutSec))) {
			flurryParams.put("", Common.EVENT_PARAM_CONNECTION);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}

		if (pref.getKey().equals(getString(R.string.key_socketTimeoutSec))) {
			flurryParams.put("", Common.EVENT_PARAM_SOCKET);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}
		
		if (pref.getKey().equals(getString(R.string.key_default_printer_racuna))) {
			flurryParams.put(Common.EVENT_PARAM_PRINTER, "Printer računa");
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}
		
		if (pref.getKey().equals(getString(R.string.key_default_printer_racuna2))) {
			flurryParams.put(Common.EVENT_PARAM_PRINTER, "Printer računa 2");
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}
		
		if (pref.getKey().equals(getString(R.string.key_printer_z2))) {
			flurryParams.put(Common.EVENT_PARAM_PRINTER, "Printer Z2");
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
		}
		
		// Checking Moneta is rejected here and launches setup with request 11. Unchecking is
		// accepted straight away.
		if (pref.getKey().equals(getString(R.string.key_moneta_set_up))) {
			boolean moneta_set_up = Boolean.parseBoolean(newValue.toString());
			if (moneta_set_up) {
				Intent monetaSetupIntent = new Intent(this, MonetaSetupActivity.class);
				startActivityForResult(monetaSetupIntent, 11);
				return false;
			}
			return true;
		}
		
		if (pref.getKey().equals(getString(R.string.key_mode))) {
			flurryParams.put("", Common.EVENT_PARAM_MODE);
			flurryParams.put(Common.EVENT_PARAM_MODE, newValue.toString());
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			FiskalApplicationBase.getTracker().sendEvent("postavke", "Promjena načina rada", newValue.toString());
			FiskalPhoneApplication.getTracker().logFirebaseEvent("PROMJENA_NACINA_RADA", new Pair<String, String>("mode", newValue.toString()));
			// Stores the current settings and switches database for the new mode. The menu is then
			// invalidated so the restore item's visibility is worked out again.
			switchWorkMode(this, newValue.toString(), false);
			invalidateOptionsMenu();			

			boolean training = Common.MODE_TRAINING.equalsIgnoreCase(newValue.toString());
			// Reapplies the training-mode enabling to the whole screen with the new value, before
			// the fiscalization toggle is set just below.
			applyModeToPreferences(getPreferenceScreen(), training);
			
			if (fiskalizacijaPref != null) {
				fiskalizacijaPref.setEnabled(newValue.equals(Common.MODE_NORMAL));
			}
			
			String[] entries = getResources().getStringArray(R.array.SettingsActivity_mode_entries);
			// The values are 1-based positions in the full resource array, so the label is read
			// from the unfiltered array. Value "3" gives entries[2], which is correct even when
			// setupModeEntries left the second entry out of the list. A non-numeric value throws
			// NumberFormatException.
			int pos = Integer.parseInt(newValue.toString()) - 1; // first entry is 1
			pref.setSummary(entries[pos]);
			return true;
		}
		
		if (pref.getKey().equals(getString(R.string.key_printer_z2)) || pref.getKey().equals(getString(R.string.key_default_printer_racuna)) || pref.getKey().equals(getString(R.string.key_default_printer_racuna2))) {
			// The value comes from entries built by populatePrinterPrefs, so it is found. "" picks
			// the no-printer item at index 0.
			int pos = ((ListPreference) pref).findIndexOfValue(newValue.toString());
			pref.setSummary(((ListPreference) pref).getEntries()[pos]);
			return true;
		}

		if (pref.getKey().equals(getString(R.string.key_broj_stolova))) {
			try {
				flurryParams.put("", Common.EVENT_PARAM_STOLOVI);
				FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
				// Allowed range is 0 to 100 inclusive. For example, 101 shows the limit toast and
				// is rejected. Non-numeric input throws, is logged and is also rejected.
				int value = Integer.parseInt(newValue.toString());
				if (value < 0 || value > 100) {
					Toast.makeText(this, String.format(
						getString(R.string.SettingsActivity_format_dozvoljeno_je_najvise_N_lokacija_za_pamcenje_narudzbi_toast), 
						100+""), 
						Toast.LENGTH_SHORT
					).show();
					return false;
				}
				pref.setSummary(newValue.toString()); // prikaz odabrane vrijednosti u summary od prefa
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		if (pref.getKey().equals(getString(R.string.key_artikli_sort))) {
			// Values are 1-based, so "2" shows entries[1].
			pref.setSummary(((ListPreference) pref).getEntries()[Integer.parseInt(newValue.toString())-1]);
			// log tip sortiranja artikala na dugme u flurry evente
			flurryParams.put("", Common.EVENT_PARAM_SORTIRANJE_ARTIKALA);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			return true;
		}

		if (pref.getKey().equals(getString(R.string.key_artikli_tipke))) {
			pref.setSummary(((ListPreference) pref).getEntries()[Integer.parseInt(newValue.toString())-1]);
			flurryParams.put("", Common.EVENT_PARAM_REGISTRIRANJE_ARTIKALA);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			return true;
		}

		if (pref.getKey().equals(getString(R.string.key_mobitel_z1))) {
			flurryParams.put("", Common.EVENT_PARAM_MOBITEL_Z);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			// An empty number brings back the default explanatory summary in place of the value.
			if (TextUtils.isEmpty(newValue.toString()))
				pref.setSummary(R.string.SettingsActivity_mobitel_z1_summary);
			else
				pref.setSummary(newValue.toString()); // prikaz odabrane vrijednosti u summary od prefa
			return true;
		}

		// Checking starts LoginAppAuthActivity with REQ_PICK_LOGIN. Unchecking asks for
		// confirmation, and only Yes stores false, unchecks the box and clears login data. Both
		// paths return false, so the framework never writes this value itself.
		if (pref.getKey().equals(getString(R.string.key_google_login))) {
			flurryParams.put("", Common.EVENT_PARAM_GOOGLE_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			boolean uspjesna_prijava = Boolean.parseBoolean(newValue.toString());
			if (uspjesna_prijava) {
				LoginAppAuthActivity.launch(this, true, REQ_PICK_LOGIN);
				FiskalPhoneApplication.getTracker().logFirebaseEvent("GOOGLE_LOGIN_START");
				return false;
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.SettingsActivity_google_off_jeste_sigurni_dialog_message))
				.setPositiveButton(getString(R.string.da), new OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.setBoolean(R.string.key_google_login, false);
						((CheckBoxPreference)pref).setChecked(false);
						clearGoogleLogin(preferences);
					}
					
				})
				.setNegativeButton(getString(R.string.ne), this)
				.setCancelable(false);
				alertDialog.create().show();
			}
			return false;
		}
		
		// Checking starts the certificate wizard with request 2. Unchecking requires the stored
		// certificate password, and only a match turns fiscalization off. The method returns false
		// either way, so the dialog or onActivityResult writes the value.
		if (pref.getKey().equals(getString(R.string.key_fiskalizacija))) {
			flurryParams.put("", Common.EVENT_PARAM_FISK_POKUSAJ);
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			boolean uspjesna_fiskalizacija = Boolean.parseBoolean(newValue.toString());
			if (uspjesna_fiskalizacija) {
				Intent wizardIntent = new Intent(SettingsActivity.this, WizardInstalacijaCertifikata.class);
				startActivityForResult(wizardIntent, 2);
				FiskalPhoneApplication.getTracker().logFirebaseEvent("FISKALIZACIJA_SETUP_START");
				return false;
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				final EditText et = new EditText(this);
				et.setHint(R.string.SettingsActivity_lozinka_fina_certifikata_hint);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
				alertDialog.setView(et)
				.setMessage(getString(R.string.SettingsActivity_fiskalizacija_off_jeste_sigurni_dialog_message))
				.setPositiveButton(getString(R.string.SettingsActivity_prihvati), new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String unijetaLozinka = et.getText().toString();
						try {
							String encrypted = SimpleProtector.encrypt(unijetaLozinka);
							String vecUnesenaLozinka = preferences.getString(R.string.key_password, "");
							if (encrypted.equals(vecUnesenaLozinka)) {
								preferences.setBoolean(R.string.key_fiskalizacija, false);
								((CheckBoxPreference)pref).setChecked(false);
								// Removes the key just written as false, so later reads fall back
								// to the caller's default. It then rebuilds the mode list, which
								// drops the second entry.
								clearFiskalizationSetting(preferences);
							} else {
								Toast.makeText(SettingsActivity.this, getString(R.string.errNeispravna_lozinka), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Common.showError(SettingsActivity.this, e);
						}
					}
				})
				.setNegativeButton(getString(R.string.EditActivity_odustani), SettingsActivity.this)
				.setCancelable(true);
				alertDialog.create().show();
			}
			return false;
		}

		// Checking opens the spreadsheet picker with request 8. Unchecking is accepted and leaves
		// the stored file id in place.
		if (pref.getKey().equals(getString(R.string.key_brzi_uvoz))) {
			flurryParams.put("", "Brzi uvoz postavki");
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			boolean uspjesna_fiskalizacija = Boolean.parseBoolean(newValue.toString());
			if (uspjesna_fiskalizacija) {
				Intent spreadSheetPickerIntent = new Intent(this, DriveFilePickerActivity.class);
				spreadSheetPickerIntent.putExtra("mimetypes", new String[]{DriveFilePickerFragment.MIME_TYPE_SPREADSHEET});
				spreadSheetPickerIntent.putExtra("activitytitle", getString(R.string.SettingsActivity_zadana_tablica));
				startActivityForResult(spreadSheetPickerIntent, 8);
				return false;
			} else {
				return true;
			}
		}
		
		// The picker shows folders only, hidden ones included, and returns with request 10.
		if (pref.getKey().equals(getString(R.string.key_default_root_za_uvoz))) {
			flurryParams.put("", "Zadani root folder za uvoz");
			FlurryAgent.logEvent(Common.EVENT_SETTINGS, flurryParams);
			boolean uspjesna_fiskalizacija = Boolean.parseBoolean(newValue.toString());
			if (uspjesna_fiskalizacija) {
				Intent spreadSheetPickerIntent = new Intent(this, DriveFilePickerActivity.class);
				spreadSheetPickerIntent.putExtra("onlyDirs", true);
				spreadSheetPickerIntent.putExtra("showHidden", true);
				spreadSheetPickerIntent.putExtra("activitytitle", getString(R.string.SettingsActivity_zadana_root_mapa));
				startActivityForResult(spreadSheetPickerIntent, 10);
				return false;
			} else {
				return true;
			}
		}
		
		// Fallback for every other key: lists show their label and other non-checkbox entries show
		// the raw value. Checkbox summaries are left alone.
		if (pref instanceof ListPreference) {
			int pos = ((ListPreference) pref).findIndexOfValue(newValue.toString());
			if (pos != -1) {
				pref.setSummary(((ListPreference) pref).getEntries()[pos]);
			}
		} else if (!(pref instanceof CheckBoxPreference)){
			pref.setSummary(newValue.toString());
		}
		return true;
	}

	
	/**
	 * Static, called for a mode change (mode given, post false) and after a restore (mode null,
	 * post true). With a mode, it first stores current settings in the current database's Postavke
	 * table. With null, it reuses the stored mode and skips that step, so the restored database's
	 * own row stays intact. The Handler is bound to the calling thread's looper, so callers must
	 * be on a thread that has one, such as the UI thread.
	 */
	public static void switchWorkMode(final Activity activity, String mode, final boolean post) {
		final FiskalPreferences prefs = FiskalPreferences.getInstance(activity);
		final DaoSession session = ((FiskalApplicationBase)activity.getApplication()).getDaoSession();
		
		if (mode != null) {
			session.runInTx(new Runnable(){
				@Override
				public void run() {
					session.getPostavkeDao().deleteAll();
					Postavke dbPostavke = prefs.loadPostavke(null);
					session.getPostavkeDao().insert(dbPostavke);
				}
			});
		} else {
			mode = prefs.getString(R.string.key_mode, null);
		}
		
		final String finalMode = mode;
		
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message message) {
				// what=1 carries the new session. Any other value carries an exception, which is
				// shown to the user.
				if (message.what == 1) {
					DaoSession session = (DaoSession)message.obj;
					List<Postavke> dbPostavkeList = session.getPostavkeDao().loadAll();
					// When the new database has no Postavke row, preferences keep their current
					// values and only the mode is updated.
					if (dbPostavkeList.size() > 0) {
						prefs.savePostavke(dbPostavkeList.get(0));
						prefs.saveFiscalSettings(dbPostavkeList.get(0));
						// After a restore, fiscalization ends up false whatever value the copied
						// settings held.
						if (post) {
							SharedPreferences pref = prefs.getPreferences();
							Editor ed = pref.edit();
							ed.putBoolean(activity.getString(R.string.key_fiskalizacija), false);
							ed.commit();
						}
						// Every mode other than normal loads the demo certificate. A loading
						// failure is only logged, and the switch goes on.
						boolean demoMode = !Common.MODE_NORMAL.equals(finalMode);
						try {
							FiskalCertificate.forMode(activity, demoMode);
						} catch (FiskalCertificate.FiskalCertificateException e1) {
							ErrorReporter.logException(e1);
						}
					}
					// Stored whether or not a settings row was found. The broadcast then tells
					// listeners to refresh.
					prefs.setString(R.string.key_mode, finalMode);
					Intent i = new Intent(activity.getString(R.string.key_broadcast_action_blagajna_refresh));
					activity.sendBroadcast(i);
				} else {
					Exception ex = (Exception)message.obj;
					Common.showError(activity, ex);
				}
				return true;
			}
		});
		NotificationManager notif = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// All app notifications are cleared before the database switch starts.
		notif.cancelAll();
		((FiskalApplicationBase) activity.getApplication()).switchDatabase(mode, handler);
	}

	
	/**
	 * Removes the key rather than writing false, and commit writes at once so the rebuilt mode
	 * list sees the change.
	 */
	private void clearFiskalizationSetting(FiskalPreferences prefs) {
		SharedPreferences pref = prefs.getPreferences();
		Editor ed = pref.edit();
		ed.remove(getString(R.string.key_fiskalizacija));
		ed.commit();
		setupModeEntries();
	}

	/**
	 * Removes the login flag and access and refresh tokens, and deletes cloud-print printers along
	 * with their jobs. Jobs with no printer and the Google cache table are cleared too. It then
	 * rebuilds the printer lists, turns off both Z-report backups and removes all WebView cookies.
	 */
	private void clearGoogleLogin(FiskalPreferences prefs) {
		SharedPreferences pref = prefs.getPreferences();
		Editor ed = pref.edit();
		ed.remove(getString(R.string.key_google_login));
		ed.remove(getString(R.string.key_access_token));
		ed.remove(getString(R.string.key_refresh_token));
		ed.commit();
		final DaoSession session = ((FiskalApplicationBase)getApplication()).getDaoSession();
		List<Printeri> gcpPrinters = session.getPrinteriDao().queryBuilder().where(
				PrinteriDao.Properties.Driver.eq(Integer.valueOf(Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId())), 
				new WhereCondition[]{})
			.listLazy();
		// Printer ids go into a set for the IN clause. The job query then matches jobs of those
		// printers or jobs whose printer id is null.
		Set<Object> idPrinters = new HashSet<Object>(gcpPrinters.size());
		for (Printeri p : gcpPrinters) {
			idPrinters.add(p.getId()); 
		}
		LazyList<PrintJobs> jobs = session.getPrintJobsDao().queryBuilder().whereOr(
				PrintJobsDao.Properties.IdPrinteri.in(idPrinters),
				PrintJobsDao.Properties.IdPrinteri.isNull(),
				new WhereCondition[]{})
			.listLazy();
		// Printers and jobs are deleted in two separate transactions, not one enclosing both.
		session.getPrinteriDao().deleteInTx(gcpPrinters);
		session.getPrintJobsDao().deleteInTx(jobs);
		session.getGoogleCacheDao().deleteAll();
		
		populatePrinterPrefs(((FiskalApplicationBase) getApplication()).getDaoSession(), getString(R.string.SettingsActivity_printer_nijeodabran_text),
	        (ListPreference) findPreference(getString(R.string.key_default_printer_racuna)),
            (ListPreference) findPreference(getString(R.string.key_default_printer_racuna2)),
	        (ListPreference) findPreference(getString(R.string.key_printer_z2)));
		
		prefs.setBoolean(R.string.key_backup_txt_export_z, false);
		CheckBoxPreference export_BackupZ = (CheckBoxPreference) findPreference(getString(R.string.key_backup_txt_export_z));
		export_BackupZ.setChecked(false);
		prefs.setBoolean(R.string.key_backup_sql_baze_z, false);
		CheckBoxPreference backup_SqlBazeZ = (CheckBoxPreference) findPreference(getString(R.string.key_backup_sql_baze_z));
		backup_SqlBazeZ.setChecked(false);
		// The sync manager instance is created before CookieManager is used to remove every
		// cookie.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shared negative-button handler for this activity's dialogs. It only cancels the dialog.
		dialog.cancel();
	}
	
	/**
	 * Opens the generic list/edit activity with the two fragment classes as extras. It uses
	 * request code 0, which onActivityResult does not handle.
	 */
	void startEditList(Class<? extends EditFragmentBase> editClass, Class<? extends EditListFragmentBase> listClass){
		Intent i = new Intent(SettingsActivity.this, EditListActivity.class);
	    i.putExtra("EDIT_FRAGMENT_CLASS", editClass);
	    i.putExtra("LIST_FRAGMENT_CLASS", listClass);
		startActivityForResult(i, 0);	
	}

}
