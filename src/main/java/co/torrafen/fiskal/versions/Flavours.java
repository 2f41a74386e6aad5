package co.torrafen.fiskal.versions;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

/**
 * staticke stvari parametrizirane sa flavorom
 */
public class Flavours {
	/**
	 * true ako flavour nije hr ili mode nije normalan
	 */
	static public boolean isNonStandardMode(String mode) {
		return FiskalApplicationBase.flavourCountry != Country.hr || !mode.equals(Common.MODE_NORMAL);
	}

	/**
	 * PCL and ZEBRA drivers are only supported in the hr flavour
	 */
	static public boolean isPrinterSupported(Common.DriverPrinterTip tipDriverPrintera) {
		return FiskalApplicationBase.flavourCountry == Country.hr || !(tipDriverPrintera == Common.DriverPrinterTip.PCL || tipDriverPrintera == Common.DriverPrinterTip.ZEBRA);
	}

	/**
	 * hr pro flavour without a plus licence
	 */
	public static boolean isNotPlusLicence(int tipLicence) {
		return isCroatianPro() && tipLicence != License.TIP_LICENCE_PLUS;
	}

	/**
	 * hr only and pro only!
	 */
	public static boolean isCroatianPro() {
		return (FiskalApplicationBase.flavourCountry == Flavours.Country.hr && Price.pro == FiskalApplicationBase.flavourPrice);
	}

	public enum Country {hr, si, cs, en, ar;
		public co.torrafen.fiskal.versions.Country createCountry() {
			co.torrafen.fiskal.versions.Country ret;
			switch (this) {
				case hr: ret =  new CountryHr(); break;
				case si: ret = new CountrySi(); break;
				case cs: ret = new CountryCs(); break;
				case en: ret = new CountryEn(); break;
				case ar: ret = new CountryAr(); break;
				default: throw new IllegalArgumentException("unsupported country " + this);
			}
			return ret;
		}
	}

	/**
	 * pro == paid, otherwise free
	 */
	public enum Price {free, pro}

	public enum Partner {google_play, infosit, usluno, fiskalphone_si, birokrat, cekincek, aplicom, demo}
}
