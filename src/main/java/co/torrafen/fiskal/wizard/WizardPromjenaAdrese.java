/*
 * Address-change wizard: supplies PromjenaAdreseWizardModel's pages and title, and finishes
 * through WizardPrijavaPPBase's save-and-register flow.
 */
package co.torrafen.fiskal.wizard;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.PromjenaAdreseWizardModel;

public class WizardPromjenaAdrese extends WizardPrijavaPPBase {
	
	@Override
	AbstractWizardModel createModel() {
		return new PromjenaAdreseWizardModel(this);
	}

	@Override
	String getWizardTitle() {
		return getString(R.string.WizardMainActivity_title_promjena_adrese);
	}
}
