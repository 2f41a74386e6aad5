/*
 * Shows one day's payment transactions in a list and lets the user reverse a completed one.
 * onCreate restores or defaults the date, uses a bare ListView as the content and starts loader 0.
 * Picking a date changes initialDate and restarts the loader, and onCreateLoader then builds a
 * TransactionLoader for the new date. A long press on a completed row stores its reference and
 * opens a yes/no dialog. A yes answer runs ReverseTask, which sends the reversal off the main
 * thread, shows the outcome in a toast and reloads the list.
 */
package co.torrafen.fiskal.moneta;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.moneta.request.ReverseRequest;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.moneta.response.ReverseResponse;
import co.torrafen.fiskal.moneta.response.Transaction;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.DatePickerFragment;
import co.torrafen.fiskal.util.SimpleProtector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MonetaTransactionList extends BazniActivity implements
		LoaderManager.LoaderCallbacks<List<Transaction>>, AdapterView.OnItemLongClickListener,
		DaNeDialogFragment.OnDaNeDialogListener, DatePickerFragment.OnDatePickerListener {
	private ListView listView;
	/**
	 * Timestamp of the day being shown. Only its calendar date matters, because the loader formats
	 * it as day, month and year. It is kept in the saved state across recreation.
	 */
	private long initialDate;
	/**
	 * Reference of the row chosen for reversal, null until a completed row is long-pressed. It is
	 * saved with the instance state so that a dialog answer after recreation still targets the
	 * chosen transaction.
	 */
	private String pendingReferenceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView. It enables the spinner that
		// setProgressBarIndeterminateVisibility toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the saved date and pending reference are restored; a fresh start shows
		// today.
		if (savedInstanceState != null) {
			initialDate = savedInstanceState.getLong("mInitialDate");
			pendingReferenceId = savedInstanceState.getString("mPendingReferenceId");
		} else {
			initialDate = System.currentTimeMillis();
		}

		getSupportActionBar().setTitle(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(initialDate));

		listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(listView);
		listView.setOnItemLongClickListener(this);

		setProgressBarIndeterminateVisibility(true);
		// After recreation, initLoader reuses the existing loader and its cached list, so
		// forceLoad makes it fetch again instead of only redelivering the old data.
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("mInitialDate", initialDate);
		outState.putString("mPendingReferenceId", pendingReferenceId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.moneta_transaction_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itemPickDate) {
			// The request code 0 is ignored by onDatePicked; the current date preselects the
			// picker.
			DatePickerFragment.newInstance(0, initialDate).show(getSupportFragmentManager(), "datePicker");
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onDatePicked(int requestCode, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Calendar.set leaves the current time of day in place, so the picked date carries the
		// present clock time. monthOfYear is zero-based like Calendar's month field, so it is
		// passed unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		
		initialDate = calendar.getTimeInMillis();

		setProgressBarIndeterminateVisibility(true);
		// restartLoader discards the old loader and calls onCreateLoader again, which reads the
		// updated initialDate.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<List<Transaction>> onCreateLoader(int id, Bundle args) {
		// The title is set here because this runs both for the first load and for every restart
		// after a date change.
		getSupportActionBar().setTitle(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(initialDate));
		return new TransactionLoader(this, initialDate);
	}

	@Override
	public void onLoadFinished(Loader<List<Transaction>> loader, List<Transaction> data) {
		showTransactions(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<List<Transaction>> loader) {
		// Clearing the adapter keeps the list from showing data of a loader that has been reset.
		listView.setAdapter(null);
	}

	/**
	 * Called on the UI thread from onLoadFinished. It hides the spinner and replaces the adapter
	 * with a new one over data. Resource 0 is passed because getView inflates each row itself.
	 */
	public void showTransactions(Loader<List<Transaction>> loader, List<Transaction> data) {
		setProgressBarIndeterminateVisibility(false);
		
		ArrayAdapter<Transaction> adapter = new ArrayAdapter<Transaction>(this, 0, data) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Transaction transakcija = getItem(position);

				// The holder caches the row's four TextViews in its tag, so recycled rows skip
				// findViewById.
				ViewHolder holder;
				if(convertView == null) {
					// creating new row view
					convertView = getLayoutInflater().inflate(R.layout.moneta_transaction_item, parent, false);
					
					// find row views
					TextView amount = (TextView) convertView.findViewById(R.id.amount);
					TextView lastAccessed = (TextView) convertView.findViewById(R.id.last_accessed);
					TextView reference = (TextView) convertView.findViewById(R.id.reference);
					TextView status = (TextView) convertView.findViewById(R.id.status);
		
					// save row views to holder object
					holder = new ViewHolder();
					holder.amount = amount;
					holder.lastAccessed = lastAccessed;
					holder.reference = reference;
					holder.status = status;
		
					// stash the holder object in tag of view
					convertView.setTag(holder);
				} else {
					// retrieve old holder for row view
					holder = (ViewHolder) convertView.getTag();
				}
				
				TextView amount = holder.amount;
				TextView lastAccessed = holder.lastAccessed;
				TextView reference = holder.reference;
				TextView status = holder.status;
				
				Calendar calendar = transakcija.getLastAccess();
				String strlastAccessed = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(calendar.getTime());
				// Known codes show their text from STATUSES; any other code shows the number
				// itself, e.g. 7 shows "7".
				String strStatus = GetTransactionStatusResponse.STATUSES.containsKey(transakcija.getStatus()) ? GetTransactionStatusResponse.STATUSES.get(transakcija.getStatus()) : "" +transakcija.getStatus();

				reference.setText(transakcija.getReferenceId());
				lastAccessed.setText(strlastAccessed);
				status.setText(strStatus);
				amount.setText(transakcija.getAmount());
				
				int color = transakcija.getStatus() == GetTransactionStatusResponse.STATUS_COMPLETED ? android.R.color.primary_text_light : android.R.color.darker_gray;
				// Rows with status 3 use the primary text colour; all other rows are greyed.
				reference.setTextColor(getResources().getColor(color));
				lastAccessed.setTextColor(getResources().getColor(color));
				status.setTextColor(getResources().getColor(color));
				amount.setTextColor(getResources().getColor(color));

				return convertView;
			}
		};
		
		listView.setAdapter(adapter);
	}

	/**
	 * Row view cache stored as the row's tag. It is filled once per inflated row and reused when
	 * the row is recycled.
	 */
	class ViewHolder {
		public TextView amount;
		public TextView lastAccessed;
		public TextView reference;
		public TextView status;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Transaction transaction = (Transaction) parent.getItemAtPosition(position);
		// Only status 3 rows offer the reverse dialog; the row's reference is kept so
		// onDaNeOdgovor reverses the transaction that was chosen.
		if (transaction.getStatus() == GetTransactionStatusResponse.STATUS_COMPLETED) {
			pendingReferenceId = transaction.getReferenceId();
			// The position is passed as the request code so onDaNeOdgovor can fall back to that
			// row when no reference is kept.
			DaNeDialogFragment.newInstance(getString(R.string.MonetaTransactionList_title), getString(R.string.MonetaTransactionList_message), position).show(getSupportFragmentManager(), "dialog");
		}
		
		// Returns true for every row, so the long press is consumed even when no dialog opens.
		return true;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onDaNeOdgovor(int request, boolean odgovor) {
		if (odgovor) {
			// The PIN is stored encrypted and may be null; requestReverse decrypts it only when
			// present.
			String pin = mPrefs.getString(R.string.key_moneta_pin, null);
			// The reference kept when the dialog was opened is used; without one, the row at the
			// position passed as the request code.
			String referenceId = pendingReferenceId != null ? pendingReferenceId
					: ((Transaction) listView.getItemAtPosition(request)).getReferenceId();

			// The order matters: requestReverse reads params[0] as the PIN and params[1] as the
			// reference.
			new ReverseTask(this).execute(new String[] { pin, referenceId });
		}
	}

	/**
	 * Raw AsyncTask whose background result is either null (success) or the Exception to report.
	 * onPostExecute casts it back and hands it to showResult on the UI thread.
	 */
	class ReverseTask extends AsyncTask {
		Context context = null;

		public ReverseTask(Context context) {
			this.context = context;
		}

		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestReverse((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Exception) result);
		}

		/**
		 * Returns null on success. When the service answers with a nonzero error code, it returns
		 * a FiskalException carrying the service's description. Anything thrown by decryption, the
		 * network call or parsing is caught and returned instead, so the UI thread can show it.
		 */
		protected Exception requestReverse(String... params) {
			Exception out = null;
			String pin = params[0];
			String transactionID = params[1];

			Service service = new Service(context);
			try {
				ReverseRequest request = new ReverseRequest();
				request.setPin(pin == null ? null : SimpleProtector.decrypt(pin));
				request.setReferenceId(transactionID);
				ReverseResponse response = ReverseResponse.parse(service.sendReverse(request));
				if (response.getErrorCode() != 0) {
					out = new FiskalException(response.getErrorDescription());
				}
			} catch (Exception e) {
				out = e;
			}

			return out;
		}

		/**
		 * Shows either the success string or the exception's message in a toast. It then reloads
		 * the list so the reversed transaction shows its new status, unless the task was
		 * cancelled.
		 */
		protected void showResult(Exception out) {
			super.onPostExecute(out);
			setProgressBarIndeterminateVisibility(false);
			if (out == null) {
				Toast.makeText(MonetaTransactionList.this, getString(R.string.MonetaTransactionList_uspjesno_storniran), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MonetaTransactionList.this, out.getMessage(), Toast.LENGTH_SHORT).show();
			}

			if (!isCancelled()) {
				getSupportLoaderManager().restartLoader(0, null, MonetaTransactionList.this);
			}
		}

	}
}
