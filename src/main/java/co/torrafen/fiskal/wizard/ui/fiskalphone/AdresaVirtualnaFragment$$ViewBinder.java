/*
 * Copies four required views of the address layout into the package-visible fields of an
 * AdresaVirtualnaFragment and later clears them. bind must run before the fragment touches those
 * fields, and unbind runs once its view is destroyed. Each lookup goes through findRequiredView
 * and then castView, and the quoted field name labels the error if a view is missing or has the
 * wrong type.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import co.torrafen.fiskal.R;

/**
 * Injector generated for bindings for {@link AdresaVirtualnaFragment}
 *
 */
public class AdresaVirtualnaFragment$$ViewBinder<T extends AdresaVirtualnaFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The Finder decides how source is searched, for example a View or an Activity, so the same
    // binder serves either kind of root.
    view = finder.findRequiredView(source, R.id.adresa_opis, "field 'mOpis'");
    target.mOpis = (EditText) finder.castView(view, R.id.adresa_opis, "field 'mOpis'");
    view = finder.findRequiredView(source, R.id.additions_si, "field 'mAdditionsSi'");
    target.mAdditionsSi = (ViewGroup) finder.castView(view, R.id.additions_si, "field 'mAdditionsSi'");
    view = finder.findRequiredView(source, R.id.additions_hr, "field 'mAdditionsHr'");
    target.mAdditionsHr = (ViewGroup) finder.castView(view, R.id.additions_hr, "field 'mAdditionsHr'");
    view = finder.findRequiredView(source, R.id.tip_pokretnog_pp, "field 'mTip_pokretnog_pp'");
    target.mTip_pokretnog_pp = (RadioGroup) finder.castView(view, R.id.tip_pokretnog_pp, "field 'mTip_pokretnog_pp'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to a view tree that is being destroyed.
    target.mOpis = null;
    target.mAdditionsSi = null;
    target.mAdditionsHr = null;
    target.mTip_pokretnog_pp = null;
  }
}
