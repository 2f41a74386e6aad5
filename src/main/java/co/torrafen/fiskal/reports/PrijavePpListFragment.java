/*
 * Lists every PrijavePp record from the DAO session, newest send time first. Each row shows the
 * start-of-application date, the working hours, an address line, and either the send date-time or
 * an alert icon when the record has no send time. The list is loaded once, synchronously, when the
 * activity is created.
 */
package co.torrafen.fiskal.reports;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.PrijavePpDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PrijavePpListFragment extends ListFragment {

    List<PrijavePp> prijavePpList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prijavePpList = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession().getPrijavePpDao().queryBuilder().orderDesc(PrijavePpDao.Properties.DatumVrijemeSlanja).list();

        // getView is overridden to fill the custom row layout; rows are recycled, so every view in
        // the row is set on each call and not only when it is first inflated.
        ArrayAdapter<PrijavePp> adapter = new ArrayAdapter<PrijavePp>(getActivity(), R.layout.item_prijave_pp, android.R.id.text1, prijavePpList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_prijave_pp, null);
                }

                PrijavePp prijavePp = getItem(position);

                StringBuilder tekst = new StringBuilder();

                // address is built from its parts only when no description is set
                if (TextUtils.isEmpty(prijavePp.getOstaliTipoviPp())) {
                    // Each non-empty part is prefixed with a space and the result is trimmed
                    // later; for example, street A, number 5 and postal code 100 with an empty
                    // suffix and place give A 5 100.
                    if (!TextUtils.isEmpty(prijavePp.getUlica())) tekst.append(" ").append(prijavePp.getUlica());
                    if (!TextUtils.isEmpty(prijavePp.getKucniBroj())) tekst.append(" ").append(prijavePp.getKucniBroj());

                    if (!TextUtils.isEmpty(prijavePp.getKucniBrojDodatak())) tekst.append(" ").append(prijavePp.getKucniBrojDodatak());

                    if (!TextUtils.isEmpty(prijavePp.getBrojPoste())) tekst.append(" ").append(prijavePp.getBrojPoste());
                    if (!TextUtils.isEmpty(prijavePp.getNaselje())) tekst.append(" ").append(prijavePp.getNaselje());

                } else {
                    tekst.append(prijavePp.getOstaliTipoviPp());
                }

                // A null send time marks a record that has not been sent yet.
                boolean isDatum = (prijavePp.getDatumVrijemeSlanja() != null);

                TextView pocetakPrimjene = (TextView) convertView.findViewById(R.id.pocetak_primjene);
                TextView datumPrijaveView = (TextView) convertView.findViewById(R.id.datum_prijave);
                ImageView alert1View = (ImageView) convertView.findViewById(R.id.alert1);

                // INVISIBLE rather than GONE keeps the row layout fixed, and setting both views
                // each time undoes the state left by a recycled row.
                datumPrijaveView.setVisibility(isDatum ? View.VISIBLE : View.INVISIBLE);
                alert1View.setVisibility(isDatum ? View.INVISIBLE : View.VISIBLE);

                // Uses the medium date style of the app country's locale rather than the device
                // default.
                pocetakPrimjene.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(prijavePp.getDatumPocetkaPrimjene()));

                if (isDatum) {
                    datumPrijaveView.setText(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(prijavePp.getDatumVrijemeSlanja()));
                }

                ((TextView) convertView.findViewById(R.id.radno_vrijeme_prijavljeno)).setText(prijavePp.getRadnoVrijeme());

                ((TextView) convertView.findViewById(R.id.adresa_prijavljena)).setText(tekst.toString().trim());

                return convertView;
            }
        };

        // Assign adapter to ListView
        setListAdapter(adapter);

        // Fast scrolling adds a draggable thumb for long lists.
        getListView().setFastScrollEnabled(true);
    }
}
