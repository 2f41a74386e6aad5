package co.torrafen.fiskal.util.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Skeniranje barkoda preko aplikacije Barcode Scanner (intent com.google.zxing.client.android.SCAN).
 */
public class ZxingIntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public ZxingIntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return intent za skeniranje ili null kad na uređaju nema aplikacije koja ga obrađuje
     */
    public Intent createScanIntent() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
            return null;
        return intent;
    }

    /**
     * @return rezultat skeniranja (sadržaj je null kad je skeniranje prekinuto) ili null za tuđi requestCode
     */
    public static ZxingIntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        if (resultCode == Activity.RESULT_OK && intent != null)
            return new ZxingIntentResult(intent.getStringExtra("SCAN_RESULT"));
        return new ZxingIntentResult(null);
    }
}
