/*
 * Shows a dialog that cannot be cancelled and lists the work modes from a string-array resource,
 * with the entry at index 1 left out. Tapping a row calls SettingsActivity.switchWorkMode with the
 * matching mode constant and then closes the dialog.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.SettingsActivity;
import co.torrafen.fiskal.util.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NacinRadaOdabir extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_odaberite_primjer));
        List<String> entryValues = Arrays.asList(getResources().getStringArray(R.array.SettingsActivity_mode_entries));

        // Arrays.asList returns a fixed-size list, so remove(1) would throw
        // UnsupportedOperationException without this copy. After the removal every later entry
        // moves up by one.
        entryValues = new ArrayList<String>(entryValues);
        ((ArrayList<String>) entryValues).remove(1);

        final ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, entryValues));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions count rows of the shortened list, so position n shows resource entry
                // n+1 for n ≥ 1. For example, tapping position 1 shows resource entry 2 and
                // selects MODE_DEMO_KAFIC.
                switch (position)
                {
                    case 0:
                        SettingsActivity.switchWorkMode(getActivity(), Common.MODE_NORMAL, false);
                        break;
                    case 1:
                        SettingsActivity.switchWorkMode(getActivity(), Common.MODE_DEMO_KAFIC, false);
                        break;
                    case 2:
                        SettingsActivity.switchWorkMode(getActivity(), Common.MODE_DEMO_FRIZER, false);
                        break;
                    case 3:
                        SettingsActivity.switchWorkMode(getActivity(), Common.MODE_DEMO_PLIN, false);
                        break;
                    case 4:
                        SettingsActivity.switchWorkMode(getActivity(), Common.MODE_DEMO_AUTOPRAONA, false);
                        break;
                    // A position above 4, possible only when the resource has more than six
                    // entries, leaves the mode unchanged but still closes the dialog.
                    default:
                }
                dismiss();
            }
        });
        builder.setView(listView);
        builder.setCancelable(false);
        // The dialog is shown through this fragment, so it must be marked non-cancelable here as
        // well. Back presses and outside taps then do nothing, and choosing a row is the only way
        // out.
        setCancelable(false);
        return builder.create();
    }
}
