/*
 * Asks the server for the latest build, keeps its version and severity in preferences so
 * isUpdateReady can compare without a network call, and starts InstallNewApkService when that
 * build is newer and marked critical.
 */
package co.torrafen.fiskal.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.service.InstallNewApkService;

/**
 * just facade for version stuff
 */
public class NewVersion {
	private final FiskalPreferences prefs;
	private final Context context;

	public NewVersion(Context context) {
		this.context = context;
		prefs = FiskalPreferences.getInstance(context);
	}
	
	public void checkVersionAndDownloadIfRequired() {
		ResponseVersion responseVersion = WebService.checkVersion(context, prefs);
		// A failed check keeps the previously stored version and severity.
		if (responseVersion.success) {
			prefs.setInt(R.string.key_verzija_na_serveru, responseVersion.version);
			prefs.setInt(R.string.key_verzija_severity, responseVersion.severity);
			if (isUpdateReady() && responseVersion.isImmediateUpdateRequired()) {
				Intent intent = new Intent(context, InstallNewApkService.class);
				context.startService(intent);
			}
		}
	}
	
	/**
	 * true ako je verzija na serveru novija od instalirane
	 * */
	public boolean isUpdateReady() {
		// Defaults to 0, so with nothing stored no update is reported; missing package info also
		// gives false.
		int newVersion = prefs.getIntResDefault(R.string.key_verzija_na_serveru, 0);
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return packageInfo.versionCode < newVersion;
	}
}
