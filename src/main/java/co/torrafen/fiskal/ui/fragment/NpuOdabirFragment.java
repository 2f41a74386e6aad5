/*
 * Lets the user choose the payment device (Npu) for one payment type and reports the choice to the
 * host activity through OnNpuOdabranListener. onActivityCreated queries active devices that allow
 * the type or have no restriction, and may put a device built from preferences at the front of the
 * list. When exactly one device remains on first creation, it is chosen right away; otherwise the
 * list is shown and a tap chooses. The ids read from the arguments are passed back with the
 * device.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.util.Common;

import java.util.List;

public class NpuOdabirFragment extends android.support.v4.app.DialogFragment implements AdapterView.OnItemClickListener
{
    /**
     * Set in onAttach by a cast, so a host without the interface fails with ClassCastException. It
     * is cleared in onDetach.
     */
    OnNpuOdabranListener listener;

    public interface OnNpuOdabranListener
    {
        public void onNpuSelected(Npu npu, long idRacuna, Long idPartnera, boolean isMoneta);
    }

    ListView        listView;
    private DaoSession      session;
    private long    npuId;
    private String  paymentType;
    private boolean isCurrency;
    private FiskalPreferences preferences;
    private Long    partnerId = null;

    public static NpuOdabirFragment newInstance(long npuId, String paymentType, Long idPartnera, boolean isCurrency)
    {
        NpuOdabirFragment f = new NpuOdabirFragment();
        Bundle arg = new Bundle();
        arg.putLong("npid", npuId);
        arg.putString("oznakaf", paymentType);
        arg.putBoolean("moneta", isCurrency);
        // The key is written only for a non-null partner, so containsKey in onCreate can tell "no
        // partner" apart from an id.
        if (idPartnera != null) arg.putLong("partnerid", idPartnera);
        f.setArguments(arg);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = FiskalPreferences.getInstance(getActivity());
        Bundle args = getArguments();
        npuId = args.getLong("npid");
        paymentType = args.getString("oznakaf");
        isCurrency = args.getBoolean("moneta");
        if (args.containsKey("partnerid"))
        {
            partnerId = args.getLong("partnerid");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = (OnNpuOdabranListener) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(getString(R.string.NpuOdabirFragment_dialog_title));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        listView = new ListView(inflater.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        session = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();

        // The LIKE pattern has % on both sides, so it matches paymentType anywhere in the stored
        // list of allowed types.
        List<Npu> uredjaji = session.getNpuDao().queryBuilder().where(NpuDao.Properties
                .Neaktivan.eq(false)).whereOr(NpuDao.Properties.DozvoljeniTipoviPlacanja
                .like("%" + paymentType + "%"), NpuDao.Properties.DozvoljeniTipoviPlacanja.isNull()).list();
        int formatRacuna = preferences.getInt(R.string.key_format_racuna, Common.FormatRacuna.Maloprodajni.ordinal());
        // A device that is not saved is put at the front when no device matched, or when the
        // format is wholesale and the payment is a transaction, or retail and it is not. It uses
        // the device mark from preferences.
        if (uredjaji.size() == 0 ||
                ((formatRacuna == Common.FormatRacuna.Veleprodajni.ordinal()
                        && paymentType.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI))
                        || (formatRacuna == Common.FormatRacuna.Maloprodajni.ordinal()
                        && !paymentType.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI))))
        {
            String oib = preferences.getOznakaNpu();
            Npu fakeDevice = new Npu();
            fakeDevice.setOznakaNpu(oib);
            fakeDevice.setOpis(getString(R.string.NpuOdabirFragment_npu_prefix) + " " + oib);
            fakeDevice.setNeaktivan(false);
            fakeDevice.setFormatRacuna(formatRacuna);
            uredjaji.add(0, fakeDevice);
        }

        // savedInstanceState is null only on first creation. A re-created dialog therefore shows
        // the list instead of reporting the single device a second time.
        if (uredjaji.size() == 1 && savedInstanceState == null)
        {
            listener.onNpuSelected(uredjaji.get(0), npuId, partnerId, isCurrency);
            dismiss();

        } else
        {
            ArrayAdapter<Npu> adapter = new ArrayAdapter<Npu>(getActivity(), android.R.layout
                    .simple_list_item_1, android.R.id.text1, uredjaji)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    // Padding is given in raw pixels, and the text size is 24 dip. Each row shows
                    // the device description.
                    view.setPadding(20, 50, 20, 50);
                    Npu npu = getItem(position);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setText(npu.getOpis());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    return view;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The npid argument is passed as the listener's idRacuna, and the dialog closes after
        // reporting.
        listener.onNpuSelected((Npu) parent.getItemAtPosition(position), npuId, partnerId, isCurrency);
        dismiss();
    }
}
