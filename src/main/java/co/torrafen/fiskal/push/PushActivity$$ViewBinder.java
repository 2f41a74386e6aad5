/*
 * Binds PushActivity's views: push_button goes into button and gets a debounced click listener
 * that calls the activity's onClick, push_message goes into tvMessage, and unbind clears both
 * fields.
 */
package co.torrafen.fiskal.push;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.torrafen.fiskal.R;

public class PushActivity$$ViewBinder<T extends PushActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the view is absent, so both IDs must exist in the layout the
    // activity sets.
    view = finder.findRequiredView(source, R.id.push_button, "field 'button' and method 'onClick'");
    target.button = finder.castView(view, R.id.push_button, "field 'button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.push_message, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.push_message, "field 'tvMessage'");
  }

  @Override
  public void unbind(T target) {
    target.button = null;
    target.tvMessage = null;
  }
}
