/*
 * Reads the active printers, sorted by name, from the DAO session when the dialog is created and
 * lists their names. A tap sends that printer to the target fragment, as its id in "idprintera"
 * through onActivityResult, or to the activity through onPrinterSelected when no target is set. If
 * neither applies, the choice is dropped.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;

/**
 * Odabir jednog od aktivnih printera. S ciljnim fragmentom id printera ("idprintera") stiže u njegov
 * onActivityResult, inače u onPrinterSelected aktivnosti.
 */
public class OdabirPrinteraDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnOdabirPrinteraDialogListener {
        public void onPrinterSelected(Printeri printer);
    }

    /**
     * Loaded in onCreateDialog, and its order matches the labels, so onClick can index it by
     * position.
     */
    private List<Printeri> printeri;

    public static OdabirPrinteraDialogFragment newInstance(int requestCode) {
        OdabirPrinteraDialogFragment fragment = new OdabirPrinteraDialogFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only printers with Aktivan true, in ascending order by Naziv.
        printeri = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession().getPrinteriDao()
                .queryBuilder().where(PrinteriDao.Properties.Aktivan.eq(true)).orderAsc(PrinteriDao.Properties.Naziv).list();
        // Labels are built in the list's order, so the position of a label equals the position of
        // its printer.
        String[] nazivi = new String[printeri.size()];
        for (int i = 0; i < nazivi.length; i++) {
            nazivi[i] = printeri.get(i).getNaziv();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.OdabirPrinteraDialogFragment_title)
                .setItems(nazivi, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position in the same sorted list.
        Printeri printer = printeri.get(which);
        if (getTargetFragment() != null) {
            // The target gets only the id; the activity path gets the whole Printeri object.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtra("idprintera", printer.getId()));
        } else if (getActivity() instanceof OnOdabirPrinteraDialogListener) {
            ((OnOdabirPrinteraDialogListener) getActivity()).onPrinterSelected(printer);
        }
    }
}
