/*
 * start launches this service with an explicit intent, and each handled intent runs
 * WebService.checkLicense with the app preferences, which stores the server's answer.
 */
package co.torrafen.fiskal.webservice;

import android.content.Context;
import android.content.Intent;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.service.BaseIntentService;

public class CheckLicenseIntentService extends BaseIntentService {

	static public void start(Context ctx) {
		Intent intent = new Intent(ctx, CheckLicenseIntentService.class);
		ctx.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		WebService.checkLicense(FiskalApplicationBase.getPreferences(), this);
	}

}
