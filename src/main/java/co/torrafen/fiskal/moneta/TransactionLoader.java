/*
 * Fetches one day's transaction list in the background and caches it for the loader manager. The
 * date is formatted as dd.MM.yyyy, sent through Service and the reply is parsed into transactions.
 * Any failure, including an unset socket factory, yields an empty list, so the screen shows no
 * rows rather than an error.
 */
package co.torrafen.fiskal.moneta;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import co.torrafen.fiskal.moneta.request.GetTransactionListRequest;
import co.torrafen.fiskal.moneta.response.GetTransactionListResponse;
import co.torrafen.fiskal.moneta.response.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionLoader extends AsyncTaskLoader {
	List<Transaction> transactions;
	private long date;

	public TransactionLoader(Context context, long date) {
		super(context);
		this.date = date;
	}

	@Override
	public List<Transaction> loadInBackground() {
		return loadTransactions();
	}

	public List<Transaction> loadTransactions() {
		String strDate = new SimpleDateFormat("dd.MM.yyyy").format(date);
		Service service = new Service(getContext());
		GetTransactionListRequest request = new GetTransactionListRequest();
		request.setDate(strDate);
		try {
			GetTransactionListResponse response = GetTransactionListResponse.parse(service.sendGetTransactionList(request));
			transactions = response.getTransactions();
		} catch (Exception e) {
			transactions = new ArrayList<Transaction>();
			e.printStackTrace();
		}

		return transactions;
	}

	@Override
	protected void onStartLoading() {
		// Cached results are delivered at once; a fetch runs only when nothing is cached or the
		// content changed.
		if (transactions != null) {
			deliverResult(transactions);
		}

		if (takeContentChanged() || transactions == null) {
			forceLoad();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();

		transactions = null;
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
