/*
 * Finishes a wizard by letting pages save their settings, then reads address and premises values
 * back from FiskalPreferences. It builds a PrijavePp record and registers it through the
 * certificate, while a background thread calls WebService.register. A second bus subscriber,
 * registered only between onStart and onStop, shows a short toast for a failed
 * PrijavaPoslovnogProstoraResponseEvent and dismisses the progress dialog. Success handling stays
 * in the base activity's subscriber.
 */
package co.torrafen.fiskal.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.WebService;

import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Bazna wizard aktivnost koja kod završetka wizarda zapisuje konfiguracijske
 * vrijednosti i podatak o adresi poslovnog prostora te prijavljuje poslovni
 * prostor.
 */
public abstract class WizardPrijavaPPBase extends WizardBaseActivity {
	/**
	 * Separate from the base class subscriber, which stays registered until onDestroy, so while
	 * the activity is started both receive each response event.
	 */
	private Object eventListener2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventListener2 = new Object() {
			@Subscribe
			public void onPrijavaPoslovnogProstoraResponseEvent(
					PrijavaPoslovnogProstoraResponseEvent event) {
				if (!event.isSuccess()) {
					Toast.makeText(WizardPrijavaPPBase.this,
							event.getException().getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		FiskalApplicationBase.getBus().register(eventListener2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FiskalApplicationBase.getBus().unregister(eventListener2);
	}

	@Override
	void finishWizard() throws Exception {
		// The order matters: registration reads back from preferences the values that saveConfig
		// has just written.
		saveConfig();
		prijaviPoslovniProstor();
	}

	protected void prijaviPoslovniProstor() throws Exception {
		boolean isDemo = mPrefs.getBoolean(R.string.key_demo_cert, true);
		
		final FiskalPreferences preferences = FiskalPreferences.getInstance(this);
		
		final String operater = UUID.randomUUID().toString();
		final String email = preferences.getString(R.string.key_email, null);
		final String kucniBroj = preferences.getString(R.string.key_adresa_kbr,
				null);
		final String dodatakKucnogBroja = preferences.getString(R.string.key_adresa_dodatak_kbr, "");
		final String ptt = preferences.getString(R.string.key_adresa_ptt, null);
		final String naselje = preferences.getString(
				R.string.key_adresa_naselje, null);
		final String opcina = preferences.getString(
				R.string.key_adresa_opcina, null);
		final String ulica = preferences.getString(R.string.key_adresa_ulica,
				null);
		String ostalo = preferences.getString(
				R.string.key_adresa_ostalo, null);
		final String oib = preferences.getString(R.string.key_oib_poduzetnika,
				null);
		
		final String oznakaPp = preferences.getString(R.string.key_oznaka_pp,
				R.string.default_oznaka_pp);
		final String radnoVrijeme = preferences.getString(
				R.string.key_radno_vrijeme, null);
		// Defaults to 0 when no start date is stored, which becomes the epoch in the Date built
		// below.
		long datumPocetka = preferences.getLong(
				R.string.key_datum_pocetka_primjene, 0l);
		boolean adresaJeFizicka = preferences.getBoolean(
				R.string.key_adresa_je_fizicka,
				R.string.default_adresa_je_fizicka);

		StringBuilder adresaZaRacun = new StringBuilder();

		double buildingNumber = mPrefs.getDouble(R.string.key_adresa_BuildingNumber, 0);
		double buildingSectionNumber = mPrefs.getDouble(R.string.key_adresa_BuildingSectionNumber, 0);
		double cadastralNumber = mPrefs.getDouble(R.string.key_adresa_CadastralNumber, 0);
		
		// For a physical address, ostalo is dropped from the record and the invoice address has
		// two lines, "ulica kucniBroj" and then "ptt opcina". Otherwise ostalo alone is used.
		if (adresaJeFizicka) {
			ostalo = null;
			adresaZaRacun.append(ulica);
			adresaZaRacun.append(" ");
			adresaZaRacun.append(kucniBroj);
			adresaZaRacun.append("\n");
			adresaZaRacun.append(ptt);
			adresaZaRacun.append(" ");
			adresaZaRacun.append(opcina);
		} else {
			adresaZaRacun.append(ostalo);
		}

		String racunHeader = preferences.getString(R.string.key_racun_header,
				null);
		// The header is seeded only when none exists, so a header that is already stored is kept.
		if (racunHeader == null) {
			preferences.setString(R.string.key_racun_header,
					adresaZaRacun.toString());
		}

		try {
			setSupportProgressBarIndeterminateVisibility(true);
			FiskalCertificate certificate = FiskalCertificate.forMode(this, false);
			PrijavePp prijavePp = new PrijavePp(null, oib, oznakaPp, ulica,
					kucniBroj, dodatakKucnogBroja, ptt, naselje, opcina, ostalo, radnoVrijeme, new Date(
							datumPocetka), null, null, Calendar.getInstance()
							.getTime(), null,
					buildingNumber,
					buildingSectionNumber,
					cadastralNumber);
			
			// Only the hr flavour fills setSpecificnaNamjena, using the developer_id string.
			if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr)
				prijavePp.setSpecificnaNamjena(getString(R.string.developer_id));
			
			progressDialog.show();
			
			// registerPp runs on the calling thread before the web service thread starts. If
			// WebService.register returns false, key_registracija_ceka is set to true.
			certificate.registerPp(mDaoSession, prijavePp);
			new Thread(new Runnable(){
				@Override
				public void run(){
					boolean ppPrijavljen = WebService
							.register(preferences, WizardPrijavaPPBase.this);
					if (!ppPrijavljen) {
						preferences.setBoolean(R.string.key_registracija_ceka, true);
					}
				}
			}).start();
		} catch (Exception ex) {
			// If anything above throws, the activity still finishes with RESULT_OK and hides the
			// action bar progress. The exception is then rethrown to the next button's handler,
			// which shows it.
			setResult(Activity.RESULT_OK);
			finish();
			setSupportProgressBarIndeterminateVisibility(false);						
			throw ex;
		} 
	}
}
