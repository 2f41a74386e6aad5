/*
 * Builds the certificate-installation wizard as three root pages that share one FiskalPreferences
 * instance: a certificate picker, a business-data page that is handed the picker page, and an
 * address choice. adresaPage is package-visible and static, so another model can add the same
 * address step with its own ids.
 */
package co.torrafen.fiskal.wizard.model;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.page.AdresaFizickaPage;
import co.torrafen.fiskal.wizard.page.AdresaVirtualnaPage;
import co.torrafen.fiskal.wizard.page.CertifikatPickerPage;
import co.torrafen.fiskal.wizard.page.PoduzetnikPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate installation: the certificate file and its password first, then the business data
 * (the OIB comes from the certificate), then the premises address, physical or not.
 */
public class UvozCertifikataWizardModel extends AbstractWizardModel {
    /**
     * These labels are both the text shown in the choice list and the values stored in page data,
     * so changing one stops older saved choices from matching.
     */
    public static final String CHOICE_FIZICKA = "Fizička adresa";
    public static final String CHOICE_VIRTUALNA = "Ostali tip poslovnog prostora";

    public UvozCertifikataWizardModel(Context context) {
        super(context);
    }

    @Override
    protected List<Page> onNewRootPageList() {
        FiskalPreferences preferences = FiskalPreferences.getInstance(context);
        List<Page> pages = new ArrayList<Page>();
        Page certifikat = new CertifikatPickerPage(1, this, context.getString(R.string.UvozCertifikataWizardModel_certifikat), preferences);
        pages.add(certifikat);
        pages.add(new PoduzetnikPage(2, this, context.getString(R.string.UvozCertifikataWizardModel_poduzetnik), certifikat, preferences));
        // Id 3 takes 4 and 5 for its two branch pages, so ids 1 to 5 are used in all.
        pages.add(adresaPage(this, 3, context, preferences));
        return pages;
    }

    /** The address step, shared with the address change wizard. */
    static ChoicePage adresaPage(AbstractWizardModel model, int id, Context context, FiskalPreferences preferences) {
        // The branch pages take ids id + 1 and id + 2, so a caller must keep both free; for
        // example, id 1 gives 2 and 3.
        return new ChoicePage(id, model, context.getString(R.string.UvozCertifikataWizardModel_adresa))
                .addChoice(CHOICE_FIZICKA, new AdresaFizickaPage(id + 1, model, CHOICE_FIZICKA, preferences))
                .addChoice(CHOICE_VIRTUALNA, new AdresaVirtualnaPage(id + 2, model, CHOICE_VIRTUALNA, preferences));
    }
}
