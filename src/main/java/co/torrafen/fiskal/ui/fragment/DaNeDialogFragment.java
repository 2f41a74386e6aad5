/*
 * Builds an AlertDialog from the title and message kept in the arguments, so both survive a
 * recreation. Both buttons share one listener, which tells odgovori whether the positive one was
 * pressed; odgovori then chooses the receiver.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.torrafen.fiskal.R;

/**
 * Yes/no question. The answer goes to the activity's onDaNeOdgovor with the id given to newInstance;
 * with a target fragment set, "Da" reaches the target's onActivityResult with the target request code.
 */
public class DaNeDialogFragment extends DialogFragment {

    public interface OnDaNeDialogListener {
        public void onDaNeOdgovor(int id, boolean vrijednost);
    }

    public static DaNeDialogFragment newInstance(String title, String message, int id) {
        DaNeDialogFragment fragment = new DaNeDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One listener serves both buttons, and which tells them apart.
        DialogInterface.OnClickListener odgovor = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only BUTTON_POSITIVE counts as yes; the negative button gives false.
                odgovori(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.DaNeDialogFragment_da, odgovor)
                .setNegativeButton(R.string.DaNeDialogFragment_ne, odgovor)
                .create();
    }

    private void odgovori(boolean da) {
        // A target fragment takes precedence over the activity, even when the activity implements
        // the listener.
        if (getTargetFragment() != null) {
            // The target hears only yes, as RESULT_OK without data; no is not reported to it at
            // all.
            if (da) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        } else if (getActivity() instanceof OnDaNeDialogListener) {
            ((OnDaNeDialogListener) getActivity()).onDaNeOdgovor(getArguments().getInt("id"), da);
        }
    }
}
