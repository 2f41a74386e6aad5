/*
 * Opens a DatePickerDialog set to the date stored in the arguments, with now as the fallback, and
 * forwards the chosen date. A target fragment gets it as Intent extras through onActivityResult;
 * otherwise the activity gets it through onDatePicked, if it implements OnDatePickerListener. If
 * neither applies, the choice is dropped.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Odabir datuma. S ciljnim fragmentom datum (year, month, day) stiže u njegov onActivityResult, inače u
 * onDatePicked aktivnosti, s requestCode danim u newInstance.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDatePickerListener {
        public void onDatePicked(int requestCode, DatePicker view, int year, int month, int day);
    }

    /** datum u milisekundama; null je danas */
    public static DatePickerFragment newInstance(int requestCode, Long datum) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        // A null date is replaced by the time at which newInstance runs, not the time the dialog
        // opens.
        args.putLong("datum", datum != null ? datum : System.currentTimeMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The stored instant is split into fields in the device's default time zone.
        c.setTimeInMillis(getArguments().getLong("datum"));
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the value passes
        // through without conversion.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (getTargetFragment() != null) {
            // month is still 0-based here, as DatePickerDialog delivers it.
            Intent data = new Intent().putExtra("year", year).putExtra("month", month).putExtra("day", day);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else if (getActivity() instanceof OnDatePickerListener) {
            ((OnDatePickerListener) getActivity()).onDatePicked(getArguments().getInt("requestCode"), view, year, month, day);
        }
    }
}
