/*
 * Sets up a certificate-based login: the user picks a .pfx or .p12 file from local storage or from
 * Google Drive, and it is copied into the app's files directory under Common.MONETA_FILE_NAME.
 * onActivityResult does the copy on a background thread and reports through handler on the main
 * thread; that report enables the OK button. OK starts LoginTask, which builds the SSL socket
 * factory from the copied file and sends a LoginRequest with the optional PIN through Service. The
 * password, and the PIN if used, are encrypted and stored in preferences only after the login
 * succeeds, and the activity then finishes with RESULT_OK.
 */
package co.torrafen.fiskal.moneta;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.moneta.request.LoginRequest;
import co.torrafen.fiskal.moneta.response.LoginResponse;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MonetaSetupActivity extends BazniActivity implements View.OnClickListener {

	private Button driveButton;
	private Button localFileButton;
	private EditText passwordField;
	private EditText pinField;
	private Button cancelButton;
	private Button okButton;
	private TextView certFileName;

	/**
	 * When checked, the PIN field is sent with the login and stored afterwards; when unchecked,
	 * the PIN is passed as null and any stored PIN is removed.
	 */
	private CheckBox pinCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView, or the feature cannot be added. It provides the
		// spinner toggled while copying and logging in.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneta_setup);

		driveButton = (Button) findViewById(R.id.google_drive_moneta);
		localFileButton = (Button) findViewById(R.id.lokalna_datoteka_moneta);

		passwordField = (EditText)findViewById(R.id.password_moneta);
		pinField = (EditText)findViewById(R.id.pin_moneta);

		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);

		certFileName = (TextView) findViewById(R.id.cert_file_name);
		pinCheckBox = (CheckBox)findViewById(R.id.pin_postoji);

		driveButton.setOnClickListener(this);
		localFileButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// Stays disabled until a copy attempt has reported back through handler.
		okButton.setEnabled(false);

    }

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the four buttons registered in onCreate.
		if (v.getId() == driveButton.getId()) {
			pickDriveFile();
		}
		if (v.getId() == localFileButton.getId()) {
			pickLocalFile();
		}
		if (v.getId() == okButton.getId()) {
			startLogin();
		}
		if (v.getId() == cancelButton.getId()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Always logs in with the copied file in the files directory, not the path the user picked;
	 * pin stays null when the checkbox is unchecked.
	 */
	private void startLogin() {
		String path = new File(getFilesDir(), Common.MONETA_FILE_NAME).getAbsolutePath();
		String pin = null;
		if (pinCheckBox.isChecked()) {
			pin = pinField.getText().toString();
		}
		new LoginTask().execute(path, passwordField.getText().toString(), pin);
	}

	private void pickLocalFile() {
		Intent intent = new Intent(this, FilePickerActivity.class);
		intent.putExtra("sufix", new String[]{"pfx", "p12"});
		intent.putExtra("activitytitle",
				getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
		// Request code 1 marks a local pick; onActivityResult reads the chosen path from the
		// chosenFile extra.
		startActivityForResult(intent, 1);
	}

	private void pickDriveFile() {
		Intent intent = new Intent(this, DriveFilePickerActivity.class);
		intent.putExtra("showHidden", true);
		intent.putExtra("sufix", new String[]{"pfx", "p12"});
		intent.putExtra("activitytitle",
				getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
		// Request code 2 marks a Drive pick; onActivityResult expects the fileid and title extras
		// in the result.
		startActivityForResult(intent, 2);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and other request codes are ignored, so the previous file and button
        // state stay unchanged.
        if (resultCode == RESULT_OK &&
                (requestCode == 2 || requestCode == 1)) {
			// Both sources write to this same fixed file, so each pick overwrites the previously
			// copied certificate.
			final File file = new File(getFilesDir(), Common.MONETA_FILE_NAME);
			setProgressBarIndeterminateVisibility(true);
            // Copy the chosen certificate into the app's files directory
            new Thread(new Runnable() {

                @Override
                public void run() {
                    InputStream fromNet = null;
                    OutputStream to = null;
                    // Obtained before the copy so the success and failure paths fill the same
                    // message, which is sent once after the streams are closed.
                    Message m = handler.obtainMessage();
                    try {
                        String path = null;
                        if (requestCode == 2) {
                            path = data.getStringExtra("title");
                            String fileId = data.getStringExtra("fileid");
                            // A missing or empty id throws a FiskalException at once, which
                            // reaches the user through the what=2 message.
                            if (fileId == null || fileId.length() == 0)
                                throw new FiskalException("file Id je null!");
                            // Runs on the worker thread because it does network work. The
                            // credential uses stored tokens; without them it carries empty
                            // strings.
                            Credential cred = LoginAppAuthActivity.buildCredential(MonetaSetupActivity.this, authService);
                            Drive service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                                    cred
                            ).build();
                            // Downloads the file content rather than its metadata.
                            fromNet = service.files().get(fileId).executeMediaAsInputStream();
                        } else {
                            path = data.getStringExtra("chosenFile");
                            fromNet = new FileInputStream(path);
                        }
                        to = new FileOutputStream(file);

                        // Copies in 5000-byte chunks until read returns -1 at end of stream; a
                        // 12000-byte file, for example, is written as 5000, 5000 and 2000 bytes.
                        byte[] buf = new byte[5000];
                        int co;
                        while ((co = fromNet.read(buf)) > 0) {
                            to.write(buf, 0, co);
                        }
                        // what=1 signals success, with the shown name under title and the copy's
                        // path under out; what=2 carries the exception in obj.
                        m.what = 1;
						m.getData().putString("title", path);
                        m.getData().putString("out", file.getAbsolutePath());
                    } catch (Exception e) {
                        m.what = 2;
						m.obj = e;
                    } finally {
                        try {
                            // Both streams are closed after success or failure; a close error is
                            // only logged and leaves the prepared message unchanged.
                            if (fromNet != null) fromNet.close();
                            if (to != null) to.close();
                        } catch (IOException ex) {
                            Log.e("FiskalPhone", ex.getMessage().toString());
                        }
                    }
                    m.sendToTarget();
                }
            }).start();
		}
	}

	/**
	 * Created during activity construction on the main thread, so its callback runs there and may
	 * update views; returning false for unknown codes leaves them unhandled.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			setProgressBarIndeterminateVisibility(false);
			okButton.setEnabled(true);
			if (msg.what == 1) {
				String out = msg.getData().getString("title");
				certFileName.setText(out);
			} else if (msg.what == 2) {
               Common.showError(MonetaSetupActivity.this, (Exception)msg.obj);
			} else {
				return false;
			}
			return true;
		}
	});

	/**
	 * Runs the login off the main thread with parameters certificate path, password and PIN, in
	 * that order. Errors are not thrown out of doInBackground: they are kept in e and checked on
	 * the main thread.
	 */
	class LoginTask extends AsyncTask<String, Void, LoginResponse> {

		Exception e = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		protected LoginResponse login(String... params) {

			String certPath = params[0];
			String password = params[1];
			String pin = params[2];
			LoginResponse response = null;
			try {
				// Builds the SSL socket factory from the certificate file and password before the
				// Service is created; an unreadable file or wrong password ends in the catch
				// below.
				Service.createSslSocketFactory(
						MonetaSetupActivity.this,
						certPath, password);
				Service service = new Service(MonetaSetupActivity.this);
				LoginRequest request = new LoginRequest();
				request.setPin(pin);
				response = LoginResponse.parse(
						service.sendLogin(request));
				// A null parse result is treated as a connection error, and a non-zero error code
				// raises an exception with the returned description; both end up in e.
				if (response == null) {
					throw new IOException(
							getString(R.string.errMonetaConnection));
				}
				if (response.getErrorCode() != 0) {
					throw new FiskalException(response
							.getErrorDescription());
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.e = e;
			}

			// On failure this may still return a parsed response or null, so onLoginResult decides
			// by e, not by the response.
			return response;
		}

		@Override
		protected LoginResponse doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			onLoginResult(response);
		}

		protected void onLoginResult(LoginResponse response) {
			super.onPostExecute(response);
			if (!this.isCancelled()) {
				setProgressBarIndeterminateVisibility(false);
				if (e != null) {
					Toast.makeText(MonetaSetupActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					// Credentials are stored only after a successful login and are encrypted with
					// SimpleProtector; if encryption fails, an error is shown and the activity
					// stays open.
					try {
						mPrefs.setString(R.string.key_moneta_pass,
								SimpleProtector
										.encrypt(passwordField.getText().toString())
						);
						if (pinCheckBox.isChecked()) {
							mPrefs.setString(R.string.key_moneta_pin, SimpleProtector.encrypt(pinField.getText().toString()));
						} else {
							mPrefs.removePreference(R.string.key_moneta_pin);
						}
						Toast.makeText(MonetaSetupActivity.this,
								response.getCustomName(), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} catch (Exception ex) {
                        Common.showError(MonetaSetupActivity.this, ex);
					}
				}
			}
		}
	}
}
