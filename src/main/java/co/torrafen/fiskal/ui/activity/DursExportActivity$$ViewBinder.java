/*
 * Binds DursExportActivity's views. It assigns the two buttons and the spinner to the activity's
 * fields and sends clicks on both buttons to onPosaljiClick, which tells them apart by view id.
 * findRequiredView fails, naming the described field, when a view is missing from the layout.
 * unbind clears the three fields.
 */
package co.torrafen.fiskal.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DursExportActivity$$ViewBinder<T extends co.torrafen.fiskal.ui.activity.DursExportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, co.torrafen.fiskal.R.id.posalji, "field 'mPosalji' and method 'onPosaljiClick'");
    target.mPosalji = finder.castView(view, co.torrafen.fiskal.R.id.posalji, "field 'mPosalji'");
    // The debouncing listener ignores a second click that arrives before the first one's handling
    // has finished.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPosaljiClick(v);
      }
    });
    view = finder.findRequiredView(source, co.torrafen.fiskal.R.id.save_to_gd, "field 'mSavetoGd' and method 'onPosaljiClick'");
    target.mSavetoGd = finder.castView(view, co.torrafen.fiskal.R.id.save_to_gd, "field 'mSavetoGd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPosaljiClick(v);
      }
    });
    target.mNpu = finder.castView((View) finder.findRequiredView(source, co.torrafen.fiskal.R.id.spinnerNpu, "field 'mNpu'"), co.torrafen.fiskal.R.id.spinnerNpu, "field 'mNpu'");
  }

  @Override public void unbind(T target) {
    target.mPosalji = null;
    target.mSavetoGd = null;
    target.mNpu = null;
  }
}
