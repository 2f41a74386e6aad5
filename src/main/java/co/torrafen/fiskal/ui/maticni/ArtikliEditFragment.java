/*
 * Edits one article record. loadEntity fills the form and its printer, tax group, group and colour
 * spinners from the stored article, or from a new article when none is found for entityId.
 * saveEntity writes the form back into that same article object and inserts or updates it through
 * the DAO. Both methods share the article field and the inserting flag, so loadEntity has to run
 * before saveEntity. Prices are shown as decimal amounts but stored as whole hundredths. The scan
 * button starts a barcode scan, and its result is written into the field saved as the article's
 * code.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.ui.maticni.ColorPickerSpinner.Boje;
import co.torrafen.fiskal.util.zxing.ZxingIntentIntegrator;
import co.torrafen.fiskal.util.zxing.ZxingIntentResult;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class ArtikliEditFragment extends EditFragmentBase implements View.OnClickListener {
	private View idRow;
	private TextView idView;
	private EditText nameInput;
	private EditText shortNameInput;
	private EditText unitInput;
	private EditText nextReceiptInput;
	private EditText descriptionInput;
	private EditText valueInput;
	private EditText depositInput;
	private EditText initialStockInput;

	private Spinner printerSpinner;
	private ColorPickerSpinner colorSpinner;
	private CheckBox quantityCheckBox;
	private CheckBox favoriteCheckBox;

	private FiskalPreferences preferences;
	private Spinner taxGroupSpinner;

	private Artikli article;

	NumberFormat numberFormat = NumberFormat.getNumberInstance();
	NumberFormat preciseNumberFormat;

	private Spinner groupSpinner;

	/**
	 * Sets up two display formats, two fixed decimals for money and four for opening stock, both
	 * without grouping. Without grouping, the text can be parsed back in saveEntity after commas
	 * become points; a grouped "1,234.50" would turn into "1.234.50" and parse as 1.234.
	 */
	public ArtikliEditFragment() {
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setGroupingUsed(false);

		preciseNumberFormat = NumberFormat.getNumberInstance();
		preciseNumberFormat.setMinimumFractionDigits(4);
		preciseNumberFormat.setMaximumFractionDigits(4);
		preciseNumberFormat.setGroupingUsed(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_artikl, container, false);
		idView = (TextView) v.findViewById(R.id.id_stavke);
		idRow = v.findViewById(R.id.tablerow_id);

		nameInput = (EditText) v.findViewById(R.id.naziv1);
		shortNameInput = (EditText) v.findViewById(R.id.naziv_kratki);

		valueInput = (EditText) v.findViewById(R.id.vijednost);
		depositInput = (EditText) v.findViewById(R.id.povratna_naknada);
		unitInput = (EditText) v.findViewById(R.id.jmj);
		nextReceiptInput = (EditText) v.findViewById(R.id.iduci_racun);
		descriptionInput = (EditText) v.findViewById(R.id.opis_npu);
		colorSpinner = (ColorPickerSpinner) v.findViewById(R.id.boja);

		quantityCheckBox = (CheckBox) v.findViewById(R.id.unos_kolicine);
		favoriteCheckBox = (CheckBox) v.findViewById(R.id.favorit);

		printerSpinner = (Spinner) v.findViewById(R.id.printer);
		taxGroupSpinner = (Spinner) v.findViewById(R.id.porezna_grupa);
		groupSpinner = (Spinner) v.findViewById(R.id.grupa);

		initialStockInput = (EditText) v.findViewById(R.id.pocetno_stanje);
		View rowZalihe = v.findViewById(R.id.pocetno_stanje_row);
		preferences = FiskalApplicationBase.getPreferences();
		// The opening-stock row is only shown when stock tracking is enabled. loadEntity still
		// fills the field either way, so saveEntity reads back the stored value even while the row
		// is hidden.
		if (preferences.getBoolean(R.string.key_zalihe_prati, false))
			rowZalihe.setVisibility(View.VISIBLE);
		else
			rowZalihe.setVisibility(View.GONE);

		v.findViewById(R.id.btnSkeniraj).setOnClickListener(this);

		return v;
	}

	@Override
	long saveEntity() throws ParseException {
		// The flags are set on the article before any field is parsed, so they stay set on the
		// object even if a parse below throws.
		article.setChanged(true);
		if (inserting)
			article.setInserted(true);

		article.setNazivAndUpper(nameInput.getText().toString());
		// Optional text fields are stored as null instead of an empty string when left blank.
		if (shortNameInput.getText().length() > 0)
			article.setNazivZaTipku(shortNameInput.getText().toString());
		else
			article.setNazivZaTipku(null);

		article.setJmj(unitInput.getText().toString());

		if (nextReceiptInput.getText().length() > 0)
			article.setSifra(nextReceiptInput.getText().toString());
		else
			article.setSifra(null);

		// Input is parsed with US rules after commas are replaced by points, so "12,50" and
		// "12.50" both give 12.5, which is stored rounded in hundredths as 1250.
		// NumberFormat.parse reads only the leading number, so "12.5x" gives 12.5, while an empty
		// or non-numeric price throws ParseException to the caller.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		article.setCijena(Math.round(nf.parse(valueInput.getText().toString().replace(',', '.')).floatValue() * 100));
		// A blank deposit is stored as 0 hundredths; a filled one is scaled exactly like the
		// price.
		if (depositInput.getText().length() > 0)
			article.setPovratnaNaknada(Math.round(nf.parse(depositInput.getText().toString().replace(',', '.')).floatValue() * 100));
		else
			article.setPovratnaNaknada(0l);

		// Opening stock is kept as a fractional quantity, unscaled, with 0 when blank.
		if (initialStockInput.getText().length() > 0)
			article.setPocetnoStanje(nf.parse(initialStockInput.getText().toString().replace(',', '.')).floatValue());
		else
			article.setPocetnoStanje(0d);

		article.setUvijekUnosKolicine(quantityCheckBox.isChecked());

		// favourites are ordered by the time (in seconds) they were marked
		article.setFavoritRedoslijed(!favoriteCheckBox.isChecked() ? 0
				: article.getFavoritRedoslijed() > 0 ? (int) article.getFavoritRedoslijed() : (int) (System.currentTimeMillis()/1000));

		// This field holds the article's sort order and is parsed with Long.parseLong. Blank gives
		// 0, and any non-digit text throws NumberFormatException.
		if (descriptionInput.getText().length() > 0)
			article.setRedoslijed(Long.parseLong(descriptionInput.getText().toString()));
		else
			article.setRedoslijed(0l);

		// Position 0 is the default entry and is saved as null colours. Any other position stores
		// that palette pair narrowed from long to int ARGB.
		if (colorSpinner.getSelectedItemPosition() == 0) {
			article.setBojaPozadine((Integer) null);
			article.setBojaTeksta((Integer) null);
		} else {
			article.setBojaPozadine((int) ((Boje) colorSpinner.getSelectedItem()).backgroundColor);
			article.setBojaTeksta((int) ((Boje) colorSpinner.getSelectedItem()).textColor);
		}

		// A group is required, and no selection aborts the save with a localized message before
		// anything is written.
		Grupe group = (Grupe) groupSpinner.getSelectedItem();
		if (group == null)
			throw new IllegalArgumentException(getString(R.string.errGrupaMoraBitiOdabrana));
		article.setIdGrupe(group.getId());

		// loadEntity creates a default tax group when the table is empty and falls back to entry
		// 0, so a selection is expected here.
		PorezneGrupe taxGroup = (PorezneGrupe) taxGroupSpinner.getSelectedItem();
		article.setIdPorezneGrupe(taxGroup.getId());

		// The printer is null only when the spinner has no selection at all.
		Printeri printer = (Printeri) printerSpinner.getSelectedItem();
		if (printer != null)
			article.setIdPrinteri(printer.getId());
		else
			article.setIdPrinteri((Long) null);

		ArtikliDao dao = session.getArtikliDao();
		// An update returns the existing entityId, and an insert returns the new row id from the
		// DAO.
		long resultId = inserting ? 0 : entityId;
		try {
			if (inserting) {
				resultId = dao.insert(article);
			} else {
				dao.update(article);
			}
		} catch (SQLiteException e) {
			dao.refresh(article);
			throw e;
		}
		return resultId;
	}

	@Override
	void loadEntity() {
		// load returns null for an unknown id, which switches to insert mode with a fresh article
		// and hides the id row.
		article = session.getArtikliDao().load(entityId);
		if (article == null) {
			inserting = true;
			article = new Artikli();
			article.setUvijekUnosKolicine(false);

			idRow.setVisibility(View.GONE);
		} else {
			idView.setText("" + article.getId());
		}

		// printer spinner:
		final List<Printeri> printers = session.getPrinteriDao().loadAll();
		// A blank Printeri at index 0 serves as the 'no printer' entry. The adapter labels it with
		// a localized string, and the selection loop below starts at 1 to skip it.
		printers.add(0, new Printeri());
		ArrayAdapter<Printeri> printersAdapter = new ArrayAdapter<Printeri>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, printers) {
			// The dropdown reuses getView, so the open list and the closed spinner show the same
			// text.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result = super.getView(position, convertView, parent);
				Printeri p = getItem(position);
				String text;
				if (position == 0)
					text = getString(R.string.ArtikliEditFragment_printer_nijeOdabran_text);
				else
					text = p.getNaziv();
				((TextView) result.findViewById(android.R.id.text1)).setText(text);
				return result;
			}
		};
		printerSpinner.setAdapter(printersAdapter);
		// The printer whose id equals the stored one is selected; if several match, the last match
		// wins.
		if (article.getIdPrinteri() != null)
			for (int i = 1; i < printers.size(); i++) {
				if (printers.get(i).getId().compareTo(article.getIdPrinteri()) == 0) printerSpinner.setSelection(i);
			}
		else {
			printerSpinner.setSelection(-1);
		}

		// tax group spinner:
		final List<PorezneGrupe> taxGroups = session.getPorezneGrupeDao().queryBuilder()
												.orderAsc(PorezneGrupeDao.Properties.Deleted, PorezneGrupeDao.Properties.Naziv)
												.list();
		// With no tax groups in the database, a default group with id 1 and the country's default
		// rate is inserted. It is also added to the list so the spinner is not empty.
		if (taxGroups.size() <= 0) {
			PorezneGrupe defaultG = new PorezneGrupe(1L, getString(R.string.QuickSetupActivity_pdv_naziv), "",
													FiskalApplicationBase.mCountry.getDefaultTaxRate(), 0, false, null, true, true, "1");
			taxGroups.add(defaultG);
			session.getPorezneGrupeDao().insert(defaultG);
		}
		ArrayAdapter<PorezneGrupe> taxGroupAdapter = new ArrayAdapter<PorezneGrupe>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, taxGroups) {
			// getView always paints text white, so on API 10 and below the dropdown text is
			// switched back to black.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View result = getView(position, convertView, parent);
				if (Build.VERSION.SDK_INT <= 10)
					((TextView) result.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				return result;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Deleted tax groups stay selectable but are prefixed with "*". Sorting by Deleted
				// ascending puts them after the active ones.
				View result = super.getView(position, convertView, parent);
				String text = getItem(position).getNaziv();
				boolean deleted = getItem(position).isDeleted();
				((TextView) result.findViewById(android.R.id.text1)).setText((deleted ? "*" : "") + text);
				((TextView) result.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
				return result;
			}
		};
		taxGroupSpinner.setAdapter(taxGroupAdapter);
		// This selects the tax group whose id equals the article's.
		for (int i = 0; i < taxGroups.size(); i++) {
			if (taxGroups.get(i).getId().compareTo(article.getIdPorezneGrupe()) == 0) {
				taxGroupSpinner.setSelection(i);
			}
		}
		// If nothing matched, the first tax group is selected.
		if (taxGroupSpinner.getSelectedItemPosition() == -1)
			taxGroupSpinner.setSelection(0);

		// group spinner:
		final List<Grupe> groups = session.getGrupeDao().queryBuilder()
										.orderAsc(GrupeDao.Properties.Deleted, GrupeDao.Properties.Naziv)
										.list();
		ArrayAdapter<Grupe> groupAdapter = new ArrayAdapter<Grupe>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, groups) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View result = getView(position, convertView, parent);
				if (Build.VERSION.SDK_INT <= 10)
					((TextView) result.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				return result;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result = super.getView(position, convertView, parent);
				String text = getItem(position).getNaziv();
				boolean deleted = getItem(position).getDeleted();
				((TextView) result.findViewById(android.R.id.text1)).setText((deleted ? "*" : "") + text);
				((TextView) result.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
				return result;
			}
		};
		groupSpinner.setAdapter(groupAdapter);

		// color spinner
		if (article.getBojaPozadine() != null && article.getBojaTeksta() != null) {
			boolean found = false;
			for (int i = 0; i < colorSpinner.getCount(); i++) {
				Boje b = (Boje) colorSpinner.getItemAtPosition(i);
				if (article.getBojaPozadine() == (int) b.backgroundColor && article.getBojaTeksta() == (int) b.textColor) {
					colorSpinner.setSelection(i);
					found = true;
					break;
				}
			}
			if (!found) {
				colorSpinner.setInitialColors(article.getBojaPozadine(), article.getBojaTeksta());
				colorSpinner.setSelection(0);
				colorSpinner.invalidate();
			}
		}

		// The group is selected by matching id, in the same way as the tax group.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getId().compareTo(article.getIdGrupe()) == 0) {
				groupSpinner.setSelection(i);
			}
		}

		nameInput.setText(article.getNaziv());
		shortNameInput.setText(article.getNazivZaTipku());
		unitInput.setText(article.getJmj());
		nextReceiptInput.setText(article.getSifra());
		// This field shows the sort order as text, "0" for a new article.
		descriptionInput.setText("" + article.getRedoslijed());

		// Stored hundredths are converted back for display, so 1250 becomes "12.50" in a locale
		// that uses a decimal point.
		valueInput.setText(numberFormat.format(article.getCijena() / 100f));
		depositInput.setText(numberFormat.format(article.getPovratnaNaknada() / 100f));
		initialStockInput.setText(preciseNumberFormat.format(article.getPocetnoStanje()));

		quantityCheckBox.setChecked(article.isUvijekUnosKolicine());

		// The favourite box is ticked whenever a favourite timestamp greater than zero is stored.
		favoriteCheckBox.setChecked(article.getFavoritRedoslijed() > 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSkeniraj:
			// createScanIntent can return null, in which case nothing is started.
			Intent intent = new ZxingIntentIntegrator(getActivity()).createScanIntent();
			if (intent != null)
				startActivityForResult(intent, ZxingIntentIntegrator.REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ZxingIntentIntegrator.REQUEST_CODE:
			// A non-null scan result replaces the code field with the scanned text; the value is
			// stored only when the form is saved.
			ZxingIntentResult result = ZxingIntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (result != null) {
				String barcodeText = result.getContents();
				nextReceiptInput.setText(barcodeText);
			}
			break;
		}
	}
}
