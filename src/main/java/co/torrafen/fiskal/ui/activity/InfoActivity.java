/*
 * Shows a read-only help and support preference screen built from stored settings: business tax
 * number, email, premises and device labels, VAT status, address, app and licence versions and the
 * device ID. Clicks open the web knowledge base, the legal and EULA screens, start a connection
 * echo, or open a dialog that queues a diagnostic mail. That mail is built by
 * buildDiagnosticsReport, gets an optional zip from createDebugArchive (database, logcat dump and
 * preference dump), is stored as a MailQueue row, and is handed to ProcessMailQueueIntentService.
 * The activity is on the event bus from onStart to onStop, and onEchoResponse shows echo results
 * as toasts during that time.
 */
package co.torrafen.fiskal.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.MailQueueDao;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEvent;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Zip;
import co.torrafen.fiskal.uvoz_izvoz.ProcessMailQueueIntentService;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;
import co.torrafen.fiskal.webservice.License;

import com.crash.report.ErrorReporter;
import com.squareup.otto.Subscribe;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

public class InfoActivity extends FiskalphonePreferenceActivity implements Preference.OnPreferenceClickListener {
	private FiskalPreferences preferences;
	AlertDialog dialog;
	/**
	 * Both URLs and addresses are resolved once, when the class is loaded, through the
	 * application's static resource lookup.
	 */
	static final String knowledgeBaseUrl = FiskalApplicationBase.getResourceString(R.string.knowledge_base_url);
	static final String supportEmail = FiskalApplicationBase.getResourceString(R.string.support_email);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This helper is set up before super.onCreate and is stopped again in onStop.
		getAB().installViewFactory();
		getAB().onCreate(savedInstanceState);
    	((FiskalApplicationBase)getApplication()).setCurrentActivity(this);
        super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_info);

		preferences = FiskalPreferences.getInstance(getApplicationContext());

		// OIB Poduzetnika
		Preference x = findPreference(getString(R.string.key_oib_poduzetnika));

		// The tax number is formatted for the current country, and the formatting also depends on
		// whether the business is in the VAT system; "?" is shown when no number is stored.
		x.setSummary(FiskalApplicationBase.mCountry.formatTaxNumber(preferences.getString(R.string.key_oib_poduzetnika,"?"),
				preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false)
				));

		// Email
		x = findPreference(getString(R.string.key_email));
		x.setSummary(preferences.getString(R.string.key_email, "?"));

		// Oznaka PP
		x = findPreference(getString(R.string.key_oznaka_pp));
		x.setSummary(preferences.getString(R.string.key_oznaka_pp, "?"));

		// Email
		findPreference(getString(R.string.key_email)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Keeps the summary in step with edits; returning true lets the new value be
				// stored.
				preference.setSummary(String.valueOf(newValue));
				return true;
			}
		});

		// Oznaka naplatnog uredaja
		String oznaka_naplatnog_uredaja = preferences.getOznakaNpu();
		x = findPreference(getString(R.string.key_oznaka_npu));
		x.setSummary(oznaka_naplatnog_uredaja);

		// PDV sustav
		updateVatObligationSummary();

		// Device ID
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		x = findPreference(getString(R.string.key_device_id));
		x.setSummary(androidId);

		// Address
		StringBuilder sb_adresa = new StringBuilder();
		// A physical address is built from its parts as two lines, for example "Ilica 5 A" over
		// "10000 Zagreb Zagreb". Otherwise the free-text address is shown unchanged.
		if (preferences.getBoolean(R.string.key_adresa_je_fizicka, false))
		{
			sb_adresa.append(preferences.getString(R.string.key_adresa_ulica, ""));
			sb_adresa.append(' ');
			sb_adresa.append(preferences.getString(R.string.key_adresa_kbr, ""));
			sb_adresa.append(' ');
			sb_adresa.append(preferences.getString(R.string.key_adresa_dodatak_kbr, ""));
			sb_adresa.append('\n');
			sb_adresa.append(preferences.getString(R.string.key_adresa_ptt, ""));
			sb_adresa.append(' ');
			sb_adresa.append(preferences.getString(R.string.key_adresa_opcina, ""));
			sb_adresa.append(' ');
			sb_adresa.append(preferences.getString(R.string.key_adresa_naselje, ""));
		}
		else
		{
			sb_adresa.append(preferences.getString(R.string.key_adresa_ostalo, ""));
		}

		x = findPreference("adresa_sve");
		x.setSummary(sb_adresa.toString());

		// links to documents with onPreferenceClick
    	x = findPreference(getString(R.string.key_official_web));
    	x.setOnPreferenceClickListener(this);

    	x = findPreference(getString(R.string.key_legal));
    	x.setOnPreferenceClickListener(this);

    	x = findPreference(getString(R.string.key_eula));
    	x.setOnPreferenceClickListener(this);

    	if (getResources().getBoolean(R.bool.update_aplikacije_iz_aplikacije)) {
			// Latest version of the app
			x = findPreference(getString(R.string.key_latest_version_app));
			x.setSummary(preferences.getString(R.string.key_verzija_na_serveru, "?"));
		}

    	// Verzija aplikacije
    	try {
	    	PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

			Preference p_version_app = findPreference(getString(R.string.key_version_app));
			// The summary is the edition label (free for the google_play partner flavour,
			// commercial otherwise), then versionName and versionCode in parentheses, e.g.
			// "<label> 2.3 (45)". buildDiagnosticsReport later reads this summary back as the
			// version line.
			p_version_app.setSummary((FiskalApplicationBase.flavourPartner == Flavours.Partner.google_play ? getString(R.string.InfoActivity_verzija_besplatna) : getString(R.string.InfoActivity_verzija_komercijalna)) + " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			Common.showError(null, e);
		}


    	// Echo
    	if (findPreference(getString(R.string.key_echo)) != null) {
    		findPreference(getString(R.string.key_echo)).setOnPreferenceClickListener(this);
    	}

    	// slanje dijagnostickih podataka
    	if (findPreference(getString(R.string.key_send_debug_info)) != null) {
			findPreference(getString(R.string.key_send_debug_info)).setOnPreferenceClickListener(this);
		}

    	// status licence
    	final int licence_type = preferences.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
    	final long last_check = preferences.getLongResDefault(R.string.key_licenca_last_check, 0);

    	// Only TIP_LICENCE_PLUS counts as valid; the raw type follows in parentheses. When nothing
    	// is stored the type falls back to the demo value and is shown as not valid.
    	String msg = (licence_type == License.TIP_LICENCE_PLUS ? getString(R.string.msg_vazeca) : getString(R.string.msg_nevazeca)) + " (" + licence_type + ")";
    	if (!TextUtils.isEmpty(License.getExpireDateFormatted()))
    	{
			msg = msg + '\n' + getString(R.string.licenca_istice) + ' ' + License.getExpireDateFormatted();
    	}

    	findPreference(getString(R.string.key_licenca_tip)).setSummary(msg);

    	// Help & support
    	setTitle(R.string.ActivityBlagajna_pomoc_menu);
	}

	/**
	 * Labels R1 or R2 only when the business is in the VAT system and key_r1r2 holds "1" or "2".
	 * Any other stored value inside the system leaves "?".
	 */
	private void updateVatObligationSummary() {
			Preference x = findPreference(getString(R.string.key_pdv_obveza_nastaje));
			String pdv_obveza_nastaje = "?";

		boolean pdv_je_u_sustavu = preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false);

			if (pdv_je_u_sustavu) {
			if ("1".equalsIgnoreCase(preferences.getString(R.string.key_r1r2, null))) {
				pdv_obveza_nastaje = getString(R.string.PoduzetnikFragment_r_1);
			} else if ("2".equalsIgnoreCase(preferences.getString(R.string.key_r1r2, null))) {
				pdv_obveza_nastaje = getString(R.string.PoduzetnikFragment_r_2);
			}
		} else {
			pdv_obveza_nastaje = getString(R.string.PoduzetnikFragment_nije_u_sustavu_pdv);
		}

		x.setSummary(pdv_obveza_nastaje);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this);
		// Registration makes @Subscribe methods such as onEchoResponse receive events. It is
		// undone in onStop, so echo results arriving while the screen is stopped are not shown.
		FiskalApplicationBase.getBus().register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		getAB().onStop();
		FiskalApplicationBase.getBus().unregister(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return(super.onOptionsItemSelected(item));
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	// Cancels the dialog held in the dialog field when the screen goes to the background.
    	if (dialog != null && dialog.isShowing())
    		dialog.cancel();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each key is checked in its own if, so only the branch for the clicked key runs.
		if (preference.getKey().equals(getString(R.string.key_official_web))) {
			Uri uri = Uri.parse(knowledgeBaseUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		if (preference.getKey().equals(getString(R.string.key_legal))) {
			Intent intent = new Intent(this, LegalActivity.class);
			startActivity(intent);
		}
    	if (preference.getKey().equals(getString(R.string.key_eula))) {
			Intent intent = new Intent(this, EulaActivity.class);
			// Opens the EULA for reading, with the accept option turned off.
			intent.putExtra("POKAZI_PRIHVATI", false);
			startActivity(intent);
		}
		if (preference.getKey().equals(getString(R.string.key_echo))) {
			// The licence check is started before the fiscalisation check, so it runs even when
			// the toast below stops the echo.
			CheckLicenseIntentService.start(this);
			
			// In normal mode with fiscalisation switched off, the user gets a toast and the
			// certificate is left untouched; true marks the click as handled.
			if(preferences.getString(R.string.key_mode, R.string.default_mode).equals(Common.MODE_NORMAL) && !preferences.getBoolean(R.string.key_fiskalizacija, false))
			{
				Toast.makeText(this, getString(R.string.BlagajnaActivityBase_fiskalizacijaNijePodesena_toast), Toast.LENGTH_SHORT).show();
				return true;
			}
			
			try {
				((FiskalApplicationBase) getApplication()).getCertificate().markPending(((FiskalApplicationBase) getApplication()).getDaoSession());
			} catch (Exception e) {
				Common.showError(this, e);
			}

		}

		if (preference.getKey().equals(getString(R.string.key_send_debug_info))) {
			// The mail is sent through the user's Google login, so without it the user is sent to
			// log in and no dialog is shown.
			if (!preferences.getBoolean(R.string.key_google_login,false)) {
				Toast.makeText(this, getString(R.string.podesi_google_za_slanje_maila), Toast.LENGTH_LONG).show();
				LoginAppAuthActivity.launch(this, true, 0);

				return false;
			}

			LayoutInflater li = LayoutInflater.from(this);

			View view = li.inflate(R.layout.poruka_razvojnom_timu, null);


			final CheckBox checkForAttachment = (CheckBox) view.findViewById(R.id.potvrda_slanja_privitka);
			final EditText editMessage = (EditText) view.findViewById(R.id.poruka);
			final EditText editSubject = (EditText) view.findViewById(R.id.subject);
			final EditText editCC = (EditText) view.findViewById(R.id.editCC);

			// Despite its name this local holds the user's own email. It pre-fills the CC field
			// and hides the static support address only inside this block.
			final String supportEmail = preferences.getString(R.string.key_email,null);
			if (supportEmail != null)
				editCC.setText(supportEmail);

			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.InfoActivity_slanje_dijagnostickih_podataka)).setView(view)
					.setPositiveButton(getString(R.string.ActivityDnevniIzvjestaj_posalji_menu),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {

									// The typed message, subject, attachment choice and CC are
									// read only when the send button is pressed.
									queueDebugMail(editMessage.getText().toString(), editSubject.getText().toString(),checkForAttachment.isChecked(),editCC.getText().toString());

									Toast.makeText(InfoActivity.this, getString(R.string.InfoActivity_dijagnosticki_podaci_pripremljeni_za_slanjetoast),
											Toast.LENGTH_SHORT).show();
									FiskalPhoneApplication.getTracker().logFirebaseEvent("SLANJE_PODRSCI_START");
								}
							})
					.setNegativeButton(getString(R.string.EditActivity_odustani),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).setCancelable(true).create();
			alertDialog.show();

		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false;
	}

	/**
	 * Queues one mail; nothing is sent here. If building the attachment throws, the error is
	 * logged and the mail is still queued without an attachment path. Sending happens later, when
	 * ProcessMailQueueIntentService works through the queued rows.
	 */
	void queueDebugMail(String message, String subject,boolean includeAttachment,String ccEmail) {
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);

		StringBuilder sbBodyMail = buildDiagnosticsReport(message);

		MailQueueDao mailQueueDao = ((FiskalApplicationBase) getApplication()).getDaoSession().getMailQueueDao();

		MailQueue mailQueue = new MailQueue();

		File attachment = null;
		if(includeAttachment) {
			try {
				attachment = createDebugArchive(sp);

				mailQueue.setAttachmentPath(attachment.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.logException(e);
			}
		}


		mailQueue.setMimeType("text/plain");
		mailQueue.setBody(sbBodyMail.toString());
		// Recipients are the static support address, followed by a comma and the CC text when that
		// is not empty.
		String ccRecipients = supportEmail;
		if (!TextUtils.isEmpty(ccEmail)) {
			ccRecipients += "," + ccEmail;
		}
		mailQueue.setRecipients(ccRecipients);

		// The suffix begins with a space, so subject "Printer" becomes "Printer  123/PP1/1" (two
		// spaces) and an empty subject becomes " 123/PP1/1". Line breaks in the typed subject are
		// turned into spaces.
		String suffixSubject = " " + preferences.getString(R.string.key_oib_poduzetnika, "") + "/" + preferences.getString(R.string.key_oznaka_pp, "") + "/" + preferences.getString(R.string.key_oznaka_npu, "");
		subject = (TextUtils.isEmpty(subject) ? "" : (subject + ' ')) + suffixSubject;
		subject = subject.replace('\n', ' ');
		mailQueue.setSubject(subject);

		mailQueue.setTimestamp(new Date());

		mailQueueDao.insert(mailQueue);

		// The row is inserted before the service starts, so the service finds it when it reads the
		// queue.
		ProcessMailQueueIntentService.start(this);
	}

	/**
	 * The zip holds the live database file plus two temporary dumps. Only the dumps are deleted
	 * after compression; the database stays in place.
	 */
	private File createDebugArchive(SharedPreferences sp) throws IOException {
		File localDb = getDatabasePath(Common.DBNAME);
		File logcatFile = dumpLogcat();
		File prefsDumpFile = writeSharedPrefsDump(sp);
		ArrayList<File> files = new ArrayList<File>();
		files.add(localDb);
		files.add(logcatFile);
		files.add(prefsDumpFile);

		String oibZaZip = preferences.getString(R.string.key_oib_poduzetnika, "oib_nepoznat");
		// File.createTempFile rejects prefixes shorter than three characters, so a stored tax
		// number like "12", or an empty one, falls back to "ZIP".
		if (TextUtils.isEmpty(oibZaZip) || oibZaZip.length() < 3) {
			oibZaZip = "ZIP";
		}

		File attachment = File.createTempFile(oibZaZip, ".zip", Common.getUploadsDir(this));

		// The File returned by Zip.compress is the one attached; it may not be the temp file
		// created above.
		attachment = Zip.compress(files, attachment);

		logcatFile.delete();
		prefsDumpFile.delete();
		return attachment;
	}

	/**
	 * Builds the mail body in three guarded sections: the main facts, Bluetooth and USB. An
	 * exception in one section appends only its message and the next section still runs, so a
	 * partial report is sent rather than none.
	 */
	private StringBuilder buildDiagnosticsReport(String message) {
		StringBuilder sb = new StringBuilder();

		try {

			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperatorName();

			// The user's message, when given, goes first and is framed by "***" lines.
			if(TextUtils.isEmpty(message) == false){
				sb.append("***\n");
				sb.append(message);
				sb.append('\n');
				sb.append("***\n\n");
			}

			sb.append("Ticket created: ");
			DateFormat d = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
			sb.append(d.format(Calendar.getInstance().getTime()));
			sb.append('\n');

			sb.append("OIB/PP/NPU: ");
			sb.append(preferences.getString(R.string.key_oib_poduzetnika,"") + "/" + preferences.getString(R.string.key_oznaka_pp,"") + "/" + preferences.getString(R.string.key_oznaka_npu,""));
			sb.append('\n');

			Preference pref = null;
			pref = findPreference(getString(R.string.key_version_app));
			sb.append("Verzija: ");
			// Reads back the version text that onCreate put in this summary, so the report matches
			// what the screen shows.
			sb.append(pref.getSummary());
			sb.append('\n');

			sb.append("Package: ");
			sb.append(getPackageName());
			sb.append('\n');

			sb.append("Mode: ");
			sb.append(Common.Mode.fromCode(preferences.getString(R.string.key_mode, "")));
			sb.append('\n');

			sb.append("License: ");
			// Here an unset licence type defaults to 0, unlike the demo default used in onCreate.
			int licenseCode = preferences.getInt(R.string.key_licenca_tip, 0);
			sb.append(String.format("(%d) ", licenseCode));
			sb.append(getString(License.getDescriptionResId(licenseCode)));
			sb.append('\n');

			long last_check = preferences.getLongResDefault(R.string.key_licenca_last_check, 0);
			final DateFormat sdf2 = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
			sb.append("License, last check ");
			// A licence that was never checked has a stored value of 0, which formats as the
			// epoch.
			sb.append(sdf2.format(new Date(last_check)));
			sb.append('\n');

			sb.append("License, expires ");
			sb.append(License.getExpireDateFormatted());
			sb.append('\n');

			sb.append("Operator: ");
			sb.append(operator);
			sb.append('\n');

			sb.append("Device: ");
			sb.append(Build.MANUFACTURER);
			sb.append(' ');
			sb.append(Build.MODEL);
			sb.append('\n');

			sb.append("OS: ");
			sb.append(Build.VERSION.RELEASE);
			sb.append('\n');

		} catch (Exception e) {
			sb.append(e.getMessage());
		}

		try {
			sb.append("\nBluetooth informacije\n");
			appendBluetoothInfo(sb);
		} catch (Exception e) {
			sb.append(e.getMessage());
		}

		try {
			sb.append("\n\nUSB informacije\n");
			// UsbManager only exists from API 12, so older devices get the USB heading with no
			// entries.
			if (Build.VERSION.SDK_INT >= 12) {
				appendUsbInfo(sb);
			}
		} catch (Exception e) {
			sb.append(e.getMessage());
		}


		return sb;
	}


	// prefs dump
    public File writeSharedPrefsDump(SharedPreferences sharedPreferences) {
		FileWriter fw = null;
		File tempPrefDump = null;
		try {
			tempPrefDump = File.createTempFile("sharedprefs", ".txt", Common.getUploadsDir(this));
			fw = new FileWriter(tempPrefDump);
			// keys left out of the dump
			HashSet<String> skipPref = new HashSet<String>();
			skipPref.add("refresh_token");
			skipPref.add("access_token");
			skipPref.add("expiration_time");
			skipPref.add("password");
			skipPref.add("oib_developera");

			Preference pref = findPreference(getString(R.string.key_device_id));
			fw.append(pref.getSummary());
			fw.append('\n');

			Map<String, ?> all = sharedPreferences.getAll();
			TreeSet<String> sortedPrefKeys = new TreeSet<String>(all.keySet());
			for (String prefKey : sortedPrefKeys) {
				if (!skipPref.contains(prefKey)) {
					fw.append(prefKey);
					fw.append(": ");
					fw.append(all.get(prefKey).toString());
					fw.append('\n');
				}
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempPrefDump;
	}

	File dumpLogcat() {
		FileWriter fw = null;
		File tempLogDump = null;
		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			tempLogDump = File.createTempFile("logcat", ".txt", Common.getUploadsDir(this));
			fw = new FileWriter(tempLogDump);
			// "logcat -d" prints the buffered log and exits, so the read loop ends at end of
			// stream.
			process = Runtime.getRuntime().exec("logcat -d");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				fw.append(line);
				fw.append("\n\r");
			}
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return tempLogDump;
	}

	StringBuilder appendBluetoothInfo(StringBuilder sb) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null) {
			String dont_support_bluetooth = "Ure\u0111aj ne podr\u017eava Bluetooth";
			sb.append(dont_support_bluetooth);
		} else {
			// Reports the adapter state as its numeric code, followed by the details of every
			// bonded device.
			sb.append("Bluetooth state = ").append(ba.getState()).append('\n');
			sb.append("Bluetooth devices").append('\n');
			for (BluetoothDevice d : ba.getBondedDevices()) {
				sb.append("getName ").append(d.getName()).append('\n');
				sb.append("getAddress ").append(d.getAddress()).append('\n');
				sb.append("getBondState ").append(d.getBondState()).append('\n');
				sb.append("getClass ").append(d.getClass()).append('\n');
				sb.append("getBluetoothClass ").append(d.getBluetoothClass()).append('\n');
			}
		}
		return sb;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	StringBuilder appendUsbInfo(StringBuilder sb) {
		UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
		// Lists each attached device with its IDs and whether this app holds permission for it.
		for (UsbDevice udevice : usbManager.getDeviceList().values()) {
			sb.append("Usb name=").append(udevice.getDeviceName()).append('\n');
			sb.append("Class=").append(udevice.getDeviceClass()).append('\n');
			sb.append("Vendorid=").append(udevice.getVendorId()).append('\n');
			sb.append("Productid=").append(udevice.getProductId()).append('\n');
			sb.append("hasPermission=")
					.append(usbManager.hasPermission(udevice)).append('\n');
		}
		return sb;
	}

	@Subscribe
    public void onEchoResponse(EchoResponseEvent eventPoruka) {
		String poruka;
		if (eventPoruka.isSuccess())
		{
			poruka = getString(R.string.veza_s_pu_uspjesno_uspostavljena);
		}
		else
		{
			poruka = getString(R.string.echo_greska_u_povezivanju) + ' ' + (eventPoruka.getException() != null ? eventPoruka.getException().getMessage() : "");
		}
		Toast.makeText(this, poruka, Toast.LENGTH_LONG).show();
    }
}
