/*
 * Lists the labels of all operators not marked deleted, with a password field beside them, and
 * checks the tapped operator's password against that field. On success the attached activity,
 * which must implement OnOperaterLoginListener, receives the operator and the dialog is dismissed.
 * On failure the field is cleared, a toast is shown and the activity is told through
 * onPogresnaLozina. The listener is bound in onAttach and released in onDetach.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator chooser shown at start when there are several operators. Picking an operator logs in when
 * the operator has no password or the typed one matches; otherwise the dialog stays open.
 */
public class OperaterLoginFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface OnOperaterLoginListener {
        public void onOperaterSeLogirao(Operateri operater);

        public void onPogresnaLozina();
    }

    private OnOperaterLoginListener listener;
    private List<Operateri> operateri;
    private EditText lozinka;

    /**
     * Returned as a DialogFragment, so callers only show it.
     */
    public static DialogFragment newInstance() {
        OperaterLoginFragment fragment = new OperaterLoginFragment();
        // bez operatera se ne radi: dijalog se ne može zatvoriti bez prijave
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement OnOperaterLoginListener, or this cast throws
        // ClassCastException when the fragment is attached.
        listener = (OnOperaterLoginListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach, so the fragment holds no reference to a finished activity.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default dialog gets only a title; its content comes from onCreateView, which
        // DialogFragment places inside the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.OperaterLoginFragment_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.operater_login, container, false);
        lozinka = (EditText) v.findViewById(R.id.lozinka);

        // Operators with Deleted true are left out; no sort order is given to the query.
        operateri = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession().getOperateriDao()
                .queryBuilder().where(OperateriDao.Properties.Deleted.eq(false)).build().list();
        // Labels follow the operator list one to one, so a list position indexes both.
        List<String> oznake = new ArrayList<String>();
        for (Operateri o : operateri) {
            oznake.add(o.getOznaka());
        }
        ListView lista = (ListView) v.findViewById(R.id.operateri);
        lista.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, oznake));
        lista.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Operateri operater = operateri.get(position);
        // An operator with a null or empty password logs in whatever was typed; otherwise the text
        // must match exactly, case included.
        if (TextUtils.isEmpty(operater.getLozinka()) || operater.getLozinka().equals(lozinka.getText().toString())) {
            listener.onOperaterSeLogirao(operater);
            // The dialog closes only after a successful login, since it cannot be cancelled.
            dismiss();
        } else {
            // The wrong password is cleared before the next attempt.
            lozinka.setText("");
            Toast.makeText(getActivity(), R.string.OperaterLoginFragment_pogresna_lozinka_toast, Toast.LENGTH_SHORT).show();
            listener.onPogresnaLozina();
        }
    }
}
