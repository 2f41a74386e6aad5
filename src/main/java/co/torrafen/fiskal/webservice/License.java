/*
 * Derives the licence state shown to the user from preferences that
 * ResponseLicense.saveLicenseToLocalStorage writes: licence type, expiry in epoch milliseconds and
 * an ordered flag. getStatus checks them in a fixed order, and the date helpers treat a zero or
 * pre-2000 expiry as no date. The TIP_LICENCE_* values are the stored type codes compared across
 * the app.
 */
package co.torrafen.fiskal.webservice;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.versions.Flavours;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class License {
	private static final int WARN_BEFORE_DAYS = 14;

	/**
	 * The code for the licence status.
	 */
	public static enum Status {expired, expires_soon, new_order, ordered_expires_soon, ordered_expired, ordered_new_order, does_not_matter, licence_valid}
	
	public static int TIP_LICENCE_DEMO = 0;
	public static int TIP_LICENCE_FREE = 1;
	public static int TIP_LICENCE_PLUS = 2;
	
	/**
	 * vraca stanje licence.
	 */
	public static Status getStatus() {
		long nowMs = System.currentTimeMillis();
		FiskalPreferences prefs = FiskalApplicationBase.getPreferences();

		String mode = prefs.getString(R.string.key_mode, R.string.default_mode);
		// Outside the hr flavour or the normal mode the licence is not evaluated at all.
		if (Flavours.isNonStandardMode(mode)) {
			return Status.does_not_matter;
		}

		int tipLicence = prefs.getInt(R.string.key_licenca_tip, TIP_LICENCE_DEMO);
		long expireTime = prefs.getLong(R.string.key_licenca_expires_time, 0);
		Boolean licenceOrdered = prefs.getBoolean(R.string.key_licence_ordered, false);

		boolean fExpireDateEmpty = isExpireDateEmpty(expireTime);

        // With no expiry date only a plus licence is valid; any other type needs an order, split
        // by whether one is already placed.
        if (fExpireDateEmpty) {
            if (tipLicence == TIP_LICENCE_PLUS) {
                return Status.licence_valid;
            } else {
                if (licenceOrdered) {
                    return Status.ordered_new_order;
                } else {
                    return Status.new_order;
                }
            }
        } else if (expireTime < nowMs) {
			if (licenceOrdered) {
				return Status.ordered_expired;
			} else {
				return Status.expired;
			}
		} else if((expireTime - nowMs) < 1000*60*60*24*WARN_BEFORE_DAYS) {
			// less than WARN_BEFORE_DAYS left - warn user
			if (licenceOrdered) {
				return Status.ordered_expires_soon;
			} else {
				return Status.expires_soon;
			}
		} else {
			// default: we have positive number of days left
			if (tipLicence == TIP_LICENCE_PLUS) {
				return Status.licence_valid;
			}
		}
		// Reached only by a non-plus type with at least 14 days left.
		return Status.new_order;
	}

	private static boolean isExpireDateEmpty(long expireTime) {
		// Zero is the default when nothing was stored, and a failed parse in ResponseLicense also
		// stores 0; any earlier time is treated the same.
		return (expireTime == 0 || expireTime < TIME_YEAR_2000_MS);
	}

	// 2000-01-01T00:00:00Z in milliseconds
	private static final long TIME_YEAR_2000_MS = 946684800000L;


	/**
	 * vraca broj dana do isteka licence; ako je brojka negativna onda
	 * je već istekla
	 */
	public static int getExpirePeriodInDays() {
		long nowMs = System.currentTimeMillis();
		FiskalPreferences prefs = FiskalApplicationBase.getPreferences();
		// Defaults to now, so with no stored expiry the result is 0; integer division truncates
		// toward zero, so 36 hours left gives 1 and 12 hours past expiry gives 0, not -1.
		long mLicanceExpireTime = prefs.getLong(R.string.key_licenca_expires_time, nowMs);
		long periodInMs = mLicanceExpireTime - nowMs;
		int periodInDays = (int) ((((periodInMs / 1000) / 60) / 60) / 24);
		return periodInDays;
	}

	/**
	 * vraca datum isteka licence
	 */
	public static Date getExpireDate() {
		FiskalPreferences prefs = FiskalApplicationBase.getPreferences();
		long expireTime = prefs.getLong(R.string.key_licenca_expires_time, 0);
		// Null for an unset expiry, which getExpireDateFormatted turns into an empty string.
		if (isExpireDateEmpty(expireTime)) {
			return null;
		} else {
			return new Date(expireTime);
		}
	}
	
	/**
	 * formatirani datum isteka licence, ili prazan string
	 */
	public static String getExpireDateFormatted() {
		Date d = getExpireDate();
		String mResponseExpireLicence = "";
		if (d != null) {
			DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
			mResponseExpireLicence = df.format(d);
		}
		return mResponseExpireLicence;
	}
	
	/**
	 * opis tipa licence koji imamo
	 */
	public static int getDescriptionResId(int tipLicence) {
		// Any code other than the three known ones maps to licence_unknown.
		int mkLicence = R.string.licence_unknown;
		if (tipLicence == TIP_LICENCE_DEMO) {
			mkLicence = R.string.licence_demo;
		} else if (tipLicence == TIP_LICENCE_FREE) {
			mkLicence = R.string.licence_free;
		} else if(tipLicence == TIP_LICENCE_PLUS) {
			mkLicence = R.string.licence_komercijalna;
		}
		return mkLicence;
	}
}
