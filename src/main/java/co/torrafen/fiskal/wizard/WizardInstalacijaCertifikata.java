/*
 * Certificate-installation wizard: supplies UvozCertifikataWizardModel's pages and its title to
 * the shared save-and-register finish flow.
 */
package co.torrafen.fiskal.wizard;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.UvozCertifikataWizardModel;

public class WizardInstalacijaCertifikata extends WizardPrijavaPPBase {

	@Override
	AbstractWizardModel createModel() {
		return new UvozCertifikataWizardModel(this);
	}

	@Override
	String getWizardTitle() {
		return getString(R.string.WizardMainActivity_title_instalacija_certifikata);
	}
}
