/*
 * Shows an EditText pre-filled with the starting value inside an AlertDialog, using the title from
 * the arguments and the suffix as the message. OK parses the text as a float and sends it, with
 * targetId, to the target fragment when that fragment implements OnNumpadEditListener, and to the
 * activity otherwise. Cancel only closes the dialog.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import java.math.BigDecimal;

import co.torrafen.fiskal.R;

/**
 * Unos jednog broja (popust, rok plaćanja). Vrijednost ide ciljnom fragmentu ako ga ima, inače aktivnosti,
 * s targetId danim u newInstance.
 */
public class NumpadDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnNumpadEditListener {
        public void applyNumpadValue(int targetId, float value);
    }

    /**
     * Created in onCreateDialog and read in onClick, so onClick depends on the dialog having been
     * built.
     */
    private EditText input;

    public static NumpadDialogFragment newInstance(int targetId, double value, String title, String suffix) {
        NumpadDialogFragment fragment = new NumpadDialogFragment();
        Bundle args = new Bundle();
        args.putInt("targetId", targetId);
        args.putDouble("value", value);
        args.putString("title", title);
        args.putString("suffix", suffix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(getActivity());
        // Numeric keyboard that also allows a decimal separator.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Drops trailing zeros and never uses exponent notation: 5.0 shows as "5" and 12.50 as
        // "12.5".
        input.setText(BigDecimal.valueOf(getArguments().getDouble("value")).stripTrailingZeros().toPlainString());
        input.setSelectAllOnFocus(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("suffix"))
                .setView(input)
                .setPositiveButton(R.string.EditTextDialogFragment_button_ok, this)
                .setNegativeButton(R.string.EditTextDialogFragment_button_cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        float value;
        try {
            // A comma is turned into a point first, so "2,5" parses as 2.5.
            value = Float.parseFloat(input.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            // Empty or unparsable text sends nothing; the dialog still closes, as any AlertDialog
            // button does.
            return;
        }
        // The target fragment is used only when it implements the interface; otherwise the
        // activity is cast, and it must implement the interface.
        OnNumpadEditListener listener = getTargetFragment() instanceof OnNumpadEditListener
                ? (OnNumpadEditListener) getTargetFragment() : (OnNumpadEditListener) getActivity();
        listener.applyNumpadValue(getArguments().getInt("targetId"), value);
    }
}
