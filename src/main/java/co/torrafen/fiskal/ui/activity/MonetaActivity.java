/*
 * Checks the Moneta payment transaction for an order and, when needed, cancels it or obtains a new
 * token, then shows the token and the status and returns a result to the caller. onCreate loads
 * the order by the id in the intent extras and starts StatusTask. The task makes its network calls
 * off the UI thread, saves any new transaction id and token on the order, then updates the views
 * and lastStatus. A completed status closes with RESULT_OK, either automatically or through OK;
 * Cancel or any pause closes with RESULT_CANCELED. The result carries the incoming extras plus the
 * token and status XML kept in the view tags.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.moneta.Service;
import co.torrafen.fiskal.moneta.request.CancelTransactionRequest;
import co.torrafen.fiskal.moneta.request.GetTokenRequest;
import co.torrafen.fiskal.moneta.request.GetTransactionStatusRequest;
import co.torrafen.fiskal.moneta.response.CancelTransactionResponse;
import co.torrafen.fiskal.moneta.response.GetTokenResponse;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.util.Locale;

public class MonetaActivity extends BazniActivity implements View.OnClickListener {


	/**
	 * Only KEY_ID_NARUDZBE is read here. KEY_TOKEN and KEY_TRANSACTION_STATUS_XML are written into
	 * the result, and the other keys are not used in this class.
	 */
	public static final String KEY_ID_NARUDZBE = "ID_NARUDZBE";
	public static final String KEY_ID_NACIN_PLACANJA = "ID_NACIN_PLACANJA";
	public static final String KEY_FORMAT_RACUNA = "FORMAT_RACUNA";
	public static final String KEY_TOKEN = "TOKEN";
	public static final String KEY_NPU = "NPU";
	public static final String KEY_TRANSACTION_STATUS_XML = "XML";
	private Button btnOk;

	private Button btnCancel;

	private Bundle extras;

	private TextView tokenView;
	private TextView statusView;

	private NarudzbeHdr narudzba;

	private NumberFormat amountFormat;
	private StatusTask statusTask;
	/**
	 * Set only by applyResult after a successful status response. onClick uses it to decide
	 * whether OK finishes the activity or polls again.
	 */
	private GetTransactionStatusResponse lastStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.moneta);

		long narudzbaId = getIntent().getExtras().getLong(KEY_ID_NARUDZBE, -1);

		narudzba = (NarudzbeHdr) mDaoSession.getNarudzbeHdrDao().load(narudzbaId);
		
		// This same bundle is filled in and returned by closeWithResult, so the caller gets back
		// its own keys plus the token and XML.
		extras = getIntent().getExtras();

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		tokenView = (TextView) findViewById(R.id.tvToken);
		tokenView.setText("");
		statusView = (TextView) findViewById(R.id.tvStatus);
		statusView.setText("");

		// Locale.US, no grouping and exactly two decimals turn 1234.5 into "1234.50", which
		// becomes "1234.50 EUR" before it is compared with the service's amount.
		amountFormat = NumberFormat.getNumberInstance(Locale.US);
		amountFormat.setGroupingUsed(false);
		amountFormat.setMinimumFractionDigits(2);
		amountFormat.setMaximumFractionDigits(2);
		
		statusTask = new StatusTask(this, statusView, tokenView, narudzba.getToken());
		// The parameters are pin (null here), stored transaction id, amount string and the order
		// id as the external reference.
		statusTask.execute(null, narudzba.getTransactionId(), amountFormat.format(narudzba.getTotalWithDiscount()) + " EUR", ""  + narudzba.getId());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// applyResult checks isCancelled, so a result arriving after this cancel leaves the
		// finishing screen untouched.
		if(statusTask != null && !statusTask.isCancelled()) {
			statusTask.cancel(true);
		}
		// Any pause, including briefly leaving the app, finishes the screen as cancelled.
		closeWithResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			// Status 3 is the only status that ends with RESULT_OK. Any other status re-polls
			// using the token last stored on the order.
			if(lastStatus != null && lastStatus.getStatus() == GetTransactionStatusResponse.STATUS_COMPLETED){
				closeWithResult(RESULT_OK);
			}else{
				statusTask = new StatusTask(this, statusView, tokenView, narudzba.getToken());
				statusTask.execute(null, narudzba.getTransactionId(), amountFormat.format(narudzba.getTotalWithDiscount()) + " EUR", ""  + narudzba.getId());
			}
		} else if (v.getId() == R.id.btnCancel) {
			closeWithResult(RESULT_CANCELED);
		}

	}

	public void closeWithResult(int resultCode) {
		// Both values come from view tags. The XML tag is null after an error, and the token tag
		// is null until a status succeeds.
		extras.putString(KEY_TOKEN, (String) tokenView.getTag());
		extras.putString(KEY_TRANSACTION_STATUS_XML, (String) statusView.getTag());

		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);

		setResult(resultCode, resultIntent);
		finish();
	}
	
	/**
	 * As an inner class, the task uses the activity's buttons, order, lastStatus and
	 * closeWithResult directly.
	 */
	class StatusTask extends AsyncTask<String, Void, String[]> {

		Context context = null;
		private TextView statusView;
		private TextView tokenView;
		private String token;

		public StatusTask(Context context, TextView statusView, TextView tokenView, String token) {
			this.context = context;
			this.statusView = statusView;
			this.tokenView = tokenView;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			// OK stays disabled while a poll runs and is re-enabled only by a result that was not
			// cancelled.
			btnOk.setEnabled(false);
			
			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... parameters) {
			return requestTransactionStatus(parameters);
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			applyResult(result);
		}

		protected String[] requestTransactionStatus(String... parameters) {

			// parameters come from the execute() call: pin, transaction id, amount, external reference id
			String pin = parameters[0];
			String transactionId = parameters[1];
			String amountStr = parameters[2];
			String externalRefId = parameters[3];

			String transactionStatusResult = null;
			String error = null;
			try {
				
				GetTransactionStatusRequest request = new GetTransactionStatusRequest();
				request.setPin(pin);
				Service service = new Service(context);

				GetTransactionStatusResponse transactionStatus = null;
				// With no stored transaction id the status check is skipped, transactionStatus
				// stays null, and a new token is requested below.
				if (transactionId != null) {
					request.setTransactionId(transactionId);
					transactionStatusResult = service.sendGetTransactionStatus(request);
					transactionStatus = GetTransactionStatusResponse.parse(transactionStatusResult);
					// A non-zero error code becomes a FiskalException, whose message is shown in
					// the status view.
					if (transactionStatus.getErrorCode() != 0) {
						throw new FiskalException(transactionStatus.getErrorDescription());
					}
				}
				
				// transaction exists, but has different amount, we must cancel it
				if (transactionStatus != null && !amountStr.equalsIgnoreCase(transactionStatus.getAmount())) {
					// Only created or waiting-for-approval transactions are cancelled and cleared
					// from the order. In other states the mismatched amount still leads to a new
					// token below.
					if((transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_CREATED || 
							transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_WAITINGFORAPPROVAL)) {
						CancelTransactionRequest cancelRequest = new CancelTransactionRequest();
						cancelRequest.setPin(pin);
						cancelRequest.setTransactionId(transactionStatus.getTransactionId());
	
						CancelTransactionResponse.parse(service.sendCancelTransaction(cancelRequest));
						narudzba.setTransactionId(null);
						narudzba.setToken(null);
						narudzba.update();	
					}
				}
				
				// A new token is requested when there is no transaction, the amount differs, or
				// the status is expired, expired-failed, failed or reversed. Otherwise the
				// existing transaction's status XML is returned as is.
				if (transactionStatus == null || !amountStr.equalsIgnoreCase(transactionStatus.getAmount()) || 
						transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_EXPIRED || 
						transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_EXPIREDFAILED || 
						transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_FAILED || 
						transactionStatus.getStatus() == GetTransactionStatusResponse.STATUS_REVERSED) {

					// no usable transaction status, so a new token is needed
					Log.i("FiskalPhone", "TransactionStatus not valid, getting new token");

					GetTokenRequest getTokenRequest = new GetTokenRequest();
					getTokenRequest.setPin(pin);
					getTokenRequest.setDelayTimeOut(0);
					getTokenRequest.setDelayedSale(false);
					getTokenRequest.setAmount(amountStr);
					getTokenRequest.setExternalReferenceId(externalRefId);

					GetTokenResponse getTokenResponse = GetTokenResponse.parse(service.sendGetToken(getTokenRequest));
					if (getTokenResponse.getErrorCode() != 0) {
						throw new FiskalException(getTokenResponse.getErrorDescription());
					}
					// The new transaction id and token are saved before the follow-up status call,
					// so a later poll finds this transaction even if that call fails.
					narudzba.setTransactionId(getTokenResponse.getTransactionId());
					narudzba.setToken(getTokenResponse.getToken());
					narudzba.update();
					
					// Replacing the field makes the result array carry the new token, not the one
					// passed to the constructor.
					token = getTokenResponse.getToken();
	
					// after getting valid transactionId, get transaction status response
					
					request.setTransactionId(getTokenResponse.getTransactionId());
					transactionStatusResult = service.sendGetTransactionStatus(request);
					transactionStatus = GetTransactionStatusResponse.parse(transactionStatusResult);
					if (transactionStatus.getErrorCode() != 0) {
						throw new FiskalException(transactionStatus.getErrorDescription());
					}
				}

			} catch (FiskalException e) {
				// Service errors keep their own message. Any other exception, such as a connection
				// failure, becomes a generic connection message.
				error = e.getMessage();
			} catch (Exception e) {
				error = getString(R.string.errMonetaConnection);
			}
			// needed for onPostExecute
			return new String[] {transactionStatusResult, token, error};
		}

		protected void applyResult(String[] result) {
			super.onPostExecute(result);

			// A cancelled task skips all UI updates, including hiding the progress indicator and
			// re-enabling OK.
			if (!isCancelled()) {
				String transactionStatusXml = result[0];
				String token = result[1];
				String error = result[2];

				setProgressBarIndeterminateVisibility(false);
				
				if (error == null && !TextUtils.isEmpty(transactionStatusXml)) {
					try {
						lastStatus = GetTransactionStatusResponse.parse(transactionStatusXml);
						// The numeric status code is shown when STATUSES has no label for it.
						String statusDesc = "" + lastStatus.getStatus();
						
						if(GetTransactionStatusResponse.STATUSES.containsKey(lastStatus.getStatus())) {
							statusDesc = GetTransactionStatusResponse.STATUSES.get(lastStatus.getStatus());
						}

						statusView.setText(statusDesc);
						statusView.setTag(transactionStatusXml);

						tokenView.setText(token);
						tokenView.setTag(token);
						
						// A completed status closes the screen with RESULT_OK without waiting for
						// the user to press OK.
						if(lastStatus.getStatus() == GetTransactionStatusResponse.STATUS_COMPLETED){
							closeWithResult(RESULT_OK);
						}
					} catch (FiskalException e) {
						Common.showError(MonetaActivity.this, e);
					}
				} else {
					
					// On error the message replaces the status text and the XML tag is cleared, so
					// closeWithResult returns null XML.
					statusView.setText(error);
					statusView.setTag(null);
				}

				btnOk.setEnabled(true);
			}
		}
	}

}
