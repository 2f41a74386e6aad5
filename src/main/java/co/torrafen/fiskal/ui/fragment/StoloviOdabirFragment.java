/*
 * Dialog that lists tables so the current operator can pick an order. loadStolovi sums order lines
 * per order header with raw SQL and keeps this operator's headers. In non-self-service mode it
 * fills unused table numbers from 0 to maxTables with empty placeholders. A click loads the
 * existing header, or inserts a new header for that table and operator, then passes it with the
 * request code to the host activity and dismisses. Arguments are read in onCreate, listView is
 * made in onCreateView, and daoSession is set in onActivityCreated just before loading.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Operateri;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StoloviOdabirFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * One list row: table number 0 is shown with the StoloviOdabirFragment_predracun label, and a
     * null narudzbaId marks a placeholder with no header yet.
     */
    public static class Stol {
        public int brojStola;
        public float total;
        public float quantity;
        public int itemCount;
        public Long operaterId;
        public Long narudzbaId;
    }

    private DaoSession daoSession;
    ListView listView;
    private String title;
    private long operaterId;
    private int requestCode;
    /**
     * When true no placeholders are added, so only this operator's existing orders appear.
     */
    private boolean selfService;
    OnStoloviOdabirListener listener;
    /**
     * Highest table number that trailing placeholders reach, inclusive.
     */
    private int maxTables;

    /**
     * operater must be non-null because its id is stored; the self-service flag is stored under
     * "samopuni".
     */
    public static StoloviOdabirFragment newInstance(String title, Operateri operater, boolean samoposluzivanje, int requestcode, int maxstolova) {

        StoloviOdabirFragment fragment = new StoloviOdabirFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putLong("idOperatera", operater.getId());
        args.putBoolean("samopuni", samoposluzivanje);
        args.putInt("requestcode", requestcode);
        args.putInt("maxstolova",maxstolova);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        operaterId = args.getLong("idOperatera");
        selfService = args.getBoolean("samopuni");
        requestCode = args.getInt("requestcode");
        maxTables = args.getInt("maxstolova");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FiskalApplicationBase app = (FiskalApplicationBase) getActivity().getApplication();
        daoSession = app.getDaoSession();

        List<Stol> stolovi = loadStolovi();

        final int colorWhite = getResources().getColor(android.R.color.white);
        final int colorGray = getResources().getColor(android.R.color.darker_gray);
        // Rows reuse the two-line system layout. Rows with no items are grey, others white, and
        // the subtitle shows the total with two decimals plus the item count.
        ArrayAdapter<Stol> adapter = new ArrayAdapter<Stol>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, stolovi) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Stol stol = getItem(position);
                TextView title = (TextView) v.findViewById(android.R.id.text1);
                TextView subtitle = (TextView) v.findViewById(android.R.id.text2);
                if (stol.brojStola == 0) {
                    title.setText(getString(R.string.StoloviOdabirFragment_predracun));
                } else {
                    title.setText(String.format(getString(R.string.StoloviOdabirFragment_formatStolBroj), stol.brojStola));
                }
                if (stol.itemCount == 0) {
                    title.setTextColor(colorGray);
                    subtitle.setTextColor(colorGray);
                } else {
                    title.setTextColor(colorWhite);
                    subtitle.setTextColor(colorWhite);
                }
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                subtitle.setText(nf.format(stol.total) + " (" + String.format(getString(R.string.StoloviOdabirFragment_formatStolStavki), stol.itemCount) + ")");
                return v;
            }
        };


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    List<Stol> loadStolovi() {
        SQLiteDatabase db = daoSession.getDatabase();
        // One row per header: operator, table, net total, line count, summed quantity and header
        // id. The total is sum(kolicina*cijena)/10000 reduced by the header's discount percent, so
        // a raw sum of 250000 with 10% off gives 22.5. The inner join leaves out headers with no
        // lines. Ordering by table number is what the gap filling below relies on.
        String rawQuery = "select narudzbe_hdr.id_operateri, narudzbe_hdr.broj_stola, sum(kolicina*cijena)/10000.0 * (1-narudzbe_hdr.popust_posto/100.0), count(narudzbe._id), sum(kolicina), narudzbe_hdr._id " +
                "from NARUDZBE " +
                "inner join NARUDZBE_HDR on (narudzbe_hdr._id = narudzbe.id_narudzbe_hdr) " +
                " group by narudzbe_hdr._id " +
                " order by narudzbe_hdr.broj_stola, narudzbe_hdr.id_operateri";

        Cursor qu = db.rawQuery(rawQuery, null);
        List<Stol> result = new ArrayList<Stol>();
        // Next table number not yet covered by a row or placeholder.
        int last = 0;
        while (qu.moveToNext()) {
            long oId = qu.getLong(0);
            int sNum = qu.getInt(1);
            long nId = qu.getLong(5);
            if (!selfService) {
                // Fills the numbers between the last covered table and this one; for example, with
                // last 2 and sNum 5 it adds placeholders 2, 3 and 4.
                for (int i = last; i < sNum; i++) {
                    Stol stol = new Stol();
                    stol.operaterId = null;
                    stol.brojStola = i;
                    stol.total = 0;
                    stol.narudzbaId = null;
                    result.add(stol);
                }
            }
            // Only this operator's headers become rows, so several of their orders at one table
            // each get a row.
            if (operaterId == oId) {
                Stol stol = new Stol();
                stol.operaterId = oId;
                stol.brojStola = sNum;
                stol.total = qu.getFloat(2);
                stol.quantity = qu.getFloat(4);
                stol.itemCount = qu.getInt(3);
                stol.narudzbaId = nId;
                result.add(stol);
            }

            // Another operator's order at table 0 does not advance last, so table 0 can still get
            // a placeholder. At any other number it does, so that table number is left out of the
            // list entirely.
            if (operaterId==oId || sNum!=0)
                last = sNum + 1;
        }
        if (!selfService) {
            // Trailing placeholders run up to maxTables inclusive; for example, with last 6 and
            // maxTables 10 it adds 6 through 10.
            for (int i = last; i <= maxTables; i++) {
                Stol stol = new Stol();
                stol.operaterId = null;
                stol.brojStola = i;
                stol.quantity = 0;
                stol.itemCount = 0;
                stol.total = 0;
                stol.narudzbaId = null;
                result.add(stol);
            }
        }

        qu.close();
        return result;
    }

    public interface OnStoloviOdabirListener {
        public void onStoloviOdabir(int requestcode, NarudzbeHdr n);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener; it is cleared in onDetach.
        listener = (OnStoloviOdabirListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NarudzbeHdr n;
        Stol stol = (Stol) parent.getItemAtPosition(position);
        // A placeholder gets a new header inserted with its table number and this operator before
        // it is handed on, so the listener always receives a stored header.
        if (stol.narudzbaId == null) {
            NarudzbeHdr nhdr = new NarudzbeHdr();
            nhdr.setBrojStola(stol.brojStola);
            nhdr.setIdOperateri(operaterId);
            daoSession.getNarudzbeHdrDao().insert(nhdr);
            n = nhdr;
        } else {
            n = daoSession.getNarudzbeHdrDao().load(stol.narudzbaId);
        }
        listener.onStoloviOdabir(requestCode, n);
        dismiss();
    }
}
