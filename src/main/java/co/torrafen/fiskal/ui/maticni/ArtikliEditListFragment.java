/*
 * Lists articles not marked deleted, sorted by name and then price, with search and removal on top
 * of EditListFragmentBase. The visible list comes from a DAO query built in onCreate. Search uses
 * raw cursors on the ARTIKLI table: the one opened in onCreateOptionsMenu feeds the suggestions
 * adapter, and runQuery filters by typed text. Removal deletes a row or, when a constraint blocks
 * that, flags it deleted so it drops out of all these queries.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;

import java.text.NumberFormat;

public class ArtikliEditListFragment extends EditListFragmentBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the main query:
		query = session.getArtikliDao().queryBuilder().orderAsc(ArtikliDao.Properties.Naziv, ArtikliDao.Properties.Cijena)
								.where(ArtikliDao.Properties.Deleted.notEq(true)).build();
	}

	@Override
	ArrayAdapter<?> createAdapter(DaoSession session) {
		// Each row shows the name and the price converted from hundredths, and selected rows are
		// painted red.
		return new SelectableAdapter<Artikli>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View result = convertView;
				if (result == null) {
					result = View.inflate(getActivity(), R.layout.listitem_artikl, null);
				}
				TextView nameView = (TextView) result.findViewById(R.id.nazivartikla);
				TextView cijenaView = (TextView) result.findViewById(R.id.cijena);

				Artikli artikl = getItem(position);

				nameView.setText(artikl.getNaziv());
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMinimumFractionDigits(2);
				// The price is stored in hundredths, so 1250 is shown as 12.50 with at least two
				// decimals in the default locale.
				cijenaView.setText(nf.format(artikl.getCijena() / 100f));

				if (selectedItems.get(position))
					result.setBackgroundColor(Color.RED);
				else
					result.setBackgroundColor(Color.TRANSPARENT);

				return result;
			}

			// Row ids are the articles' database ids.
			@Override
			public long getItemId(int position) {
				return getItem(position).getId();
			}
		};
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// Matches non-deleted rows whose upper-case name contains the upper-cased constraint or
		// whose code contains the constraint as typed; for example, "kav" matches names containing
		// "KAV". Column 1 of the projection is the name.
		Cursor c = session.getDatabase().query("ARTIKLI", new String[] {
											ArtikliDao.Properties.Id.columnName,
											ArtikliDao.Properties.Naziv.columnName,
											ArtikliDao.Properties.UvijekUnosKolicine.columnName,
											ArtikliDao.Properties.Cijena.columnName
				},
									ArtikliDao.Properties.Deleted.columnName + "=? and " +
									"(" + ArtikliDao.Properties.Naziv_upper.columnName + " like ? or "
									+ ArtikliDao.Properties.Sifra.columnName + " like ? )",
									new String[] {
											"0",
											"%" + constraint.toString().toUpperCase() + "%",
											"%" + constraint + "%"
									}, null, null, null);
		Log.v("FiskalPhone", "constraint " + constraint + " reccount=" + c.getCount());
		return c;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Fills the cursor field that createSuggestionsAdapter wraps, assigning it before the base
		// class's menu setup runs. Column 1 here is also the name.
		cursor = session.getDatabase().query("ARTIKLI",
				new String[] { "_id", "naziv" },
				ArtikliDao.Properties.Deleted.columnName + "=?", new String[] { "0" }, null, null, null);

		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.itemSearch).setVisible(true);
	}

	@Override
	Object findItem(long id) {
		return session.getArtikliDao().load(id);
	}

	@Override
	void removeEntity(Object entity) {
		Artikli artikl = (Artikli) entity;
		// A foreign-key or other constraint failure turns the removal into a soft delete, which
		// keeps the row but flags it deleted and changed.
		try {
			session.delete(artikl);
		} catch (SQLiteConstraintException ex) {
			// still referenced elsewhere: only mark it as deleted
			artikl.setDeleted(true);
			artikl.setChanged(true);
			session.update(artikl);
		}
		artikl.setChanged(true);
	}

	@Override
	public CursorAdapter createSuggestionsAdapter() {
		return new CursorAdapter(getActivity(), cursor) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Suggestion rows hide the price view and only show the name, read from cursor
				// column 1.
				View result = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_artikli, null);
				result.findViewById(R.id.cijena).setVisibility(View.GONE);
				return result;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView nameView = ((TextView) view.findViewById(R.id.naziv));
				nameView.setText(cursor.getString(1));
			}
		};
	}
}
