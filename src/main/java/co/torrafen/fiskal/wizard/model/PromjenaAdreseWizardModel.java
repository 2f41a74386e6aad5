package co.torrafen.fiskal.wizard.model;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Address change: only the premises address, physical or not; the installed certificate and the
 * business data stay.
 */
public class PromjenaAdreseWizardModel extends AbstractWizardModel {

    public PromjenaAdreseWizardModel(Context context) {
        super(context);
    }

    @Override
    protected List<Page> onNewRootPageList() {
        List<Page> pages = new ArrayList<Page>();
        pages.add(UvozCertifikataWizardModel.adresaPage(this, 1, context, FiskalPreferences.getInstance(context)));
        return pages;
    }
}
