/*
 * Lets the user pick a from/to date range with two buttons. Each button keeps its epoch
 * milliseconds in its view tag and shows them as a short date in the app country's locale. Values
 * come first from saved instance state, then from the hosting activity's private preferences, and
 * otherwise default to the previous calendar month. Tapping a button opens DatePickerFragment
 * targeted back at this fragment, and onActivityResult stores the chosen day in the tag and in the
 * preferences. Callers read the range through getDatumOdMillis and getDatumDoMillis.
 */
package co.torrafen.fiskal.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.DatePickerFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OdDoFragment extends Fragment implements View.OnClickListener  {

    private Button datumOdButton, datumDoButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.razdoblje_od_do, null);

        datumOdButton = ((Button) view.findViewById(R.id.datumOd));
        datumDoButton = ((Button) view.findViewById(R.id.datumDo));

        restoreDates(savedInstanceState);


        return view;
    }

    /**
     * Unboxes the tag set in restoreDates, so this may only be called after onCreateView has run.
     */
    public long getDatumOdMillis() {
        return (Long) datumOdButton.getTag();
    }

    public long getDatumDoMillis() {
        return (Long) datumDoButton.getTag();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as the preferences, so restoreDates reads either source with one pair
        // of names.
        if (datumOdButton.getTag() != null) outState.putLong("time1", (Long) datumOdButton.getTag());

        if (datumDoButton.getTag() != null) outState.putLong("time2", (Long) datumDoButton.getTag());
    }

    private void restoreDates(Bundle state) {
        long millis = 0, millis2 = 0;

        datumOdButton.setOnClickListener(this);
        datumDoButton.setOnClickListener(this);

        // A fresh start falls back to the last range stored by onActivityResult; a zero in either
        // key means that end was never picked, and then both ends get the default.
        if (state == null) {
            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            millis = sharedPref.getLong("time1", 0);
            millis2 = sharedPref.getLong("time2", 0);

            if (millis == 0 || millis2 == 0) {

                // default range: the whole previous month
                Calendar cal = Calendar.getInstance();

                // Example: for any day in month M, setting day 1 and stepping back one day lands
                // on the last day of month M-1, whose 11:59:59 PM becomes the end; day 1 of that
                // month at 12:00:00.000 AM becomes the start.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.HOUR, 11);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.AM_PM, Calendar.PM);
                millis2 = cal.getTimeInMillis();

                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.AM_PM, Calendar.AM);
                cal.set(Calendar.MILLISECOND, 0);
                millis = cal.getTimeInMillis();

            }

        } else {

            // getLong returns 0 for a missing key.
            millis = state.getLong("time1");
            millis2 = state.getLong("time2");
        }


        DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());

        datumDoButton.setTag(millis2);
        datumDoButton.setText(format.format(millis2));

        datumOdButton.setTag(millis);
        datumOdButton.setText(format.format(millis));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.datumOd) {
            // The current tag seeds the picker, and the button ID doubles as the request code so
            // onActivityResult knows which end was chosen.
            DialogFragment dtf = DatePickerFragment.newInstance(R.id.datumOd, (Long) datumOdButton.getTag());
            dtf.setTargetFragment(this, R.id.datumOd);
            dtf.show(getFragmentManager(), "datePicker");
        } else if (v.getId() == R.id.datumDo) {
            DialogFragment dtf = DatePickerFragment.newInstance(R.id.datumDo, (Long) datumDoButton.getTag());
            dtf.setTargetFragment(this, R.id.datumDo);
            dtf.show(getFragmentManager(), "datePicker");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Calendar cal = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            int year = data.getIntExtra("year", 0);
            int month = data.getIntExtra("month", 0);
            int dayOfMonth = data.getIntExtra("day", 0);

            // The picked day is built twice: cal as its first instant for the start, and cal2 at
            // 11:59:59 PM for the end; month goes straight into Calendar, which counts months from
            // zero.
            cal.set(year, month, dayOfMonth, 0, 0, 0);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.AM_PM, Calendar.AM);
            cal.set(Calendar.MILLISECOND, 0);

            cal2.set(year, month, dayOfMonth, 23, 59, 59);
            cal2.set(Calendar.HOUR, 11);
            cal2.set(Calendar.AM_PM, Calendar.PM);

            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());
            if (requestCode == R.id.datumOd) {
                long time = cal.getTimeInMillis();
                datumOdButton.setTag(time);
                datumOdButton.setText(format.format(time));
                // Only the picked end is written to the preferences; commit writes synchronously,
                // and a later instance started without saved state reads the value back.
                editor.putLong("time1", time);
            } else if (requestCode == R.id.datumDo) {
                long time = cal2.getTimeInMillis();
                datumDoButton.setTag(time);
                datumDoButton.setText(format.format(time));
                editor.putLong("time2", time);
            }

            editor.commit();
        }
    }


}
