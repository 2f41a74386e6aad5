/*
 * Shows a modal dialog with a title, a message and one text field, and reports OK or Cancel
 * together with the caller's request code. The result goes to the target fragment when that
 * fragment implements OnEditTextDialogListener, and otherwise to the hosting activity if it does.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;

public class EditTextDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private String title;
    private String message;
    EditText input;
    private OnEditTextDialogListener listener;
    private int requestCode;

    /**
     * The request code travels with the dialog so one listener can tell several of these dialogs
     * apart.
     */
    public static EditTextDialogFragment newInstance(final String title, final String message, final int requestCode) {
        final EditTextDialogFragment dialogFragment = new EditTextDialogFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("req", requestCode);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title = getArguments().getString("title");
        this.message = getArguments().getString("message");
        this.requestCode = getArguments().getInt("req");
        // Together with setCancelable on the builder, back presses and outside taps do not close
        // the dialog, so it ends only through one of its two buttons.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new EditText is made on each attach with the activity as context, so the field shown
        // by onCreateDialog belongs to the current activity.
        input = new EditText(activity);
        if (activity instanceof OnEditTextDialogListener) {
            this.listener = (OnEditTextDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(FiskalApplicationBase.getResourceString(R.string.EditTextDialogFragment_button_ok), this)
                .setNegativeButton(FiskalApplicationBase.getResourceString(R.string.EditTextDialogFragment_button_cancel), this)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A target fragment that implements the interface takes precedence over the activity set
        // in onAttach; it is looked up at click time.
        if (getTargetFragment() instanceof OnEditTextDialogListener) {
            this.listener = (OnEditTextDialogListener) getTargetFragment();
        }
        if (listener != null) {
            // Any button other than positive counts as a cancel, and the entered text is sent only
            // on positive.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                listener.onTextConfirmed(requestCode, input.getText().toString());
            } else {
                listener.onTextCancelled(requestCode);
            }
        }

        // Dismissed after the listener is notified, even when no listener was found.
        dismiss();
    }

    public interface OnEditTextDialogListener {
        void onTextConfirmed(int requestCode, String text);

        void onTextCancelled(int requestCode);
    }
}
