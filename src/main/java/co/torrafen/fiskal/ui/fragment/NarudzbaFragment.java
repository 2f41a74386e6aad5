/*
 * Shows and edits one open order: its NarudzbeHdr header, loaded through the application's
 * DaoSession, its line items, the totals, the partner and the payment days. onAttach loads the
 * header and onActivityCreated calls loadNarudzba, which rebuilds the adapter, selection, totals,
 * partner block and payment days from the database. Deleting a line calls loadNarudzba again. The
 * host activity must implement OnReverseChargeListener, which onAttach enforces, and
 * View.OnClickListener, which onClick casts to when payment days are tapped. Static helpers find
 * or create the header for an operator and table, move lines between tables, and update a single
 * line.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class NarudzbaFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, NumpadDialogFragment.OnNumpadEditListener
{
    ArrayAdapter<Narudzbe> itemAdapter;
    ListView               listView;
    DaoSession             session;
    /**
     * Created in the constructor. It formats with exactly two decimals in the default locale, so
     * 18 is shown as "18.00" or "18,00".
     */
    NumberFormat numberFormat;
    /**
     * Read from the arguments in onCreate and replaced by each loadNarudzba call.
     */
    private long    hdrId;
    private TextView  totalView;
    private TextView  subtotalView;
    private TextView  discountView;
    private TextView  paymentDaysView;
    private View      partnerView;
    private TextView  nazivView;
    private TextView  oibView;
    private CheckBox  reverseChargeBox;
    private long      operaterId;
    /**
     * The cached header. It is reloaded in loadNarudzba and refreshed before its items are read.
     */
    private NarudzbeHdr hdr;

    /**
     * The host activity gets checkbox changes through this interface; onAttach throws
     * IllegalStateException if the activity does not implement it.
     */
    public interface OnReverseChargeListener
    {
        public void onReverseChargeChanged(boolean isChecked);
    }

    public NarudzbaFragment()
    {
        // The retained instance keeps hdr, session and the ids across configuration changes, while
        // onCreateView still builds new views each time.
        setRetainInstance(true);
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * The ids travel in the arguments so they survive re-creation; onCreate reads them back under
     * the same keys.
     */
    public static NarudzbaFragment newInstance(long hdrId, long operaterId)
    {
        NarudzbaFragment frag = new NarudzbaFragment();
        Bundle args = new Bundle();
        args.putLong("idNarudzbe", hdrId);
        args.putLong("idOperatera", operaterId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = this.getArguments();
        hdrId = args.getLong("idNarudzbe");
        operaterId = args.getLong("idOperatera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_narudzba, null);
        listView = (ListView) v.findViewById(R.id.stavke_narudzbe);
        totalView = (TextView) v.findViewById(R.id.total);
        subtotalView = (TextView) v.findViewById(R.id.subtotal);
        discountView = (TextView) v.findViewById(R.id.popust);
        reverseChargeBox = (CheckBox) v.findViewById(R.id.reverse_charge);
        reverseChargeBox.setOnCheckedChangeListener(this);

        subtotalView.setVisibility(View.GONE);
        discountView.setVisibility(View.GONE);

        partnerView = v.findViewById(R.id.partner);
        nazivView = (TextView) v.findViewById(R.id.naziv1);
        oibView = (TextView) v.findViewById(R.id.oib);
        paymentDaysView = (TextView) v.findViewById(R.id.rokPlacanja);
        paymentDaysView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        FiskalApplicationBase application = (FiskalApplicationBase) activity.getApplication();
        session = application.getDaoSession();
        // load returns null for an unknown id. loadNarudzba later falls back to table 0 for this
        // operator in that case.
        hdr = session.getNarudzbeHdrDao().load(hdrId);

        if (!(activity instanceof OnReverseChargeListener))
        {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement OnReverseChargeListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadNarudzba(hdrId);
    }

    /**
     * Hides the partner block when there is no id. The reverse-charge box appears only when a
     * partner loads and its status is UsustavuPDV. The options menu is rebuilt so it can follow
     * the partner. Returns null when there is no id or no matching row.
     */
    public Partneri showPartner(Long idPartner)
    {
        partnerView.setVisibility(idPartner == null ? View.GONE : View.VISIBLE);
        reverseChargeBox.setVisibility(View.GONE);
        getActivity().supportInvalidateOptionsMenu();

        Partneri partner = null;
        if (idPartner != null)
        {
            partner = session.getPartneriDao().load(idPartner);
            if (partner != null)
            {
                nazivView.setText(partner.getNaziv());
                // The boolean tells formatTaxNumber whether the partner is inside the VAT system.
                String oibPdv = FiskalApplicationBase.mCountry.formatTaxNumber(partner.getOib(), partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal());
                oibView.setText(oibPdv);
                reverseChargeBox.setVisibility(partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal() ? View.VISIBLE : View.GONE);
            }
        }

        return partner;
    }

    public void loadNarudzba(long hdrId)
    {
        this.hdrId = hdrId;

        // If the header row is gone, this reuses or inserts the table-0 header for the operator,
        // so hdr is never null below.
        hdr = session.getNarudzbeHdrDao().load(hdrId);
        if (hdr == null)
        {
            hdr = findOrCreateHdr(session, operaterId, 0);
        }

        // Reloads the header's fields from the database before its items are read.
        hdr.refresh();
        List<Narudzbe> narudzba = hdr.getOrderItems();
        itemAdapter = new ArrayAdapter<Narudzbe>(getActivity(), R.layout.item_narudzba, narudzba)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                    convertView = inflater.inflate(R.layout.item_narudzba, parent, false);
                }

                Narudzbe item = getItem(position);
                Artikli a = item.getArticle();
                // The row label is the article name with the line's description in parentheses, or
                // just the article id as text when no article is linked.
                String naziv = a != null ? a.getNaziv() + (item.getOpis() != null ? " (" + item.getOpis() + ")" : "") : item.getIdArtikli() + "";

                // Quantity and price are stored in hundredths. For example, quantity 150 and price
                // 1200 show as 1.50 and 12.00, and the line value is 150*1200/100/100 = 18.00.
                // With a 10% discount, x4 is 18 × 0.9 = 16.20.
                String kolicina = numberFormat.format(item.getQuantity() / 100f);
                String x1 = naziv;
                float vrijednost = item.getQuantity() * item.getPrice() / 100.0f / 100.0f;

                String x2 = numberFormat.format(item.getPrice() / 100f);
                String x3 = "-" + numberFormat.format(item.getDiscountPercent()) + "%";
                String x4 = numberFormat.format(vrijednost * (1 - item.getDiscountPercent() / 100.0));

                ((TextView) convertView.findViewById(R.id.naziv1)).setText(x1);
                ((TextView) convertView.findViewById(R.id.kolicina)).setText(kolicina);
                ((TextView) convertView.findViewById(R.id.vijednost)).setText(x2);
                // Rows are recycled, so the discount views are hidden again on every call.
                // Otherwise text left over from another row could show on a line that has no
                // discount.
                if (item.getDiscountPercent() != 0.0) ((TextView) convertView.findViewById(R.id.popustItemNarudzba)).setText(x3);
                if (item.getDiscountPercent() != 0.0)
                    ((TextView) convertView.findViewById(R.id.iznosSaPopustomItemNarudzba)).setText(x4);
                ((TextView) convertView.findViewById(R.id.popustItemNarudzba)).setVisibility(item.getDiscountPercent() == 0.0 ? View.GONE : View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.iznosSaPopustomItemNarudzba)).setVisibility(item.getDiscountPercent() == 0.0 ? View.GONE : View.VISIBLE);

                // The tag carries the line to onClick, which deletes it and reloads the order.
                View removeView = convertView.findViewById(R.id.remove);
                removeView.setTag(item);
                removeView.setOnClickListener(NarudzbaFragment.this);

                return convertView;
            }
        };

        // The previous selection is kept across reloads. With none, the last line is selected so
        // newly added items scroll into view.
        int selectedPosition = listView.getSelectedItemPosition();
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);
        if (selectedPosition == AdapterView.INVALID_POSITION)
        {

            if (listView.getCount() > 0)
            {
                listView.setSelection(listView.getCount() - 1);
            }
        } else
        {
            listView.setSelection(selectedPosition);
        }
        updateTotals();

        showPartner(hdr.getIdPartneri());

        setPaymentDays(hdr.getRokPlacanja());
    }

    public void setPaymentDays(Integer rokPlacanja)
    {
        if (rokPlacanja != null)
        {
            paymentDaysView.setText(rokPlacanja + " " + getString(R.string.NarudzbaActivity_rokplacanja_dana));
        } else
        {
            paymentDaysView.setText("");
        }
    }


    /**
     * Refreshes the header first, so callers get the lines for its current database state.
     */
    public List<Narudzbe> getItems()
    {
        hdr.refresh();
        return hdr.getOrderItems();
    }

    /**
     * All three figures come from the header. Subtotal and discount are shown only when the global
     * discount is nonzero; otherwise the total alone is shown.
     */
    public void updateTotals()
    {
        double sum = hdr.getTotalWithDiscount();
        double subsum = hdr.getTotal();
        double discount = hdr.getGlobalDiscount();

        String subsumText = numberFormat.format(subsum);
        subtotalView.setText(subsumText);

        String sumText = numberFormat.format(sum);
        totalView.setText(sumText);

        discountView.setText("-" + numberFormat.format(discount) + "%");


        subtotalView.setVisibility(discount == 0 ? View.GONE : View.VISIBLE);
        discountView.setVisibility(discount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the quantity dialog in mode 2 with values converted back from hundredths, so stored
     * quantity 150 is passed as 1.5.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Narudzbe item = itemAdapter.getItem(position);
        Artikli a = item.getArticle();
        String naziv = a == null ? item.getIdArtikli() + "" : a.getNaziv();
        KolicinaDialogFragment dialog = KolicinaDialogFragment.newInstance(2,
                item.getId(), item.getIdArtikli(), item.getQuantity() / 100f, item.getPrice() / 100f,
                item.getDiscountPercent(), naziv, item.getOpis());
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Writes every current line and the header in one transaction, so either both changes land or
     * neither does.
     */
    public void saveItems()
    {
        session.runInTx(new Runnable()
        {
            @Override
            public void run()
            {
                List<Narudzbe> narudzba = hdr.getOrderItems();
                session.getNarudzbeDao().updateInTx(narudzba);
                hdr.update();
            }
        });
    }

    /**
     * Cancels the order: its items are deleted, the header stays for the next order.
     */
    public void storno()
    {
        // The lines are deleted in one transaction; the adapter and totals are not refreshed here.
        session.getNarudzbeDao().deleteInTx(getItems());
    }

    /**
     * Gets or creates the header for the target table. Lines move only when an old header exists
     * on a different table; otherwise the target is returned untouched. The move, the copying of
     * settings and the clearing of the old header run in one transaction.
     */
    public static NarudzbeHdr moveItemsToHdr(final DaoSession session, final NarudzbeHdr oldHdr, long operaterId,
                                             int brojStolaNaOvjetDolazi)
    {
        final NarudzbeHdr hdr = findOrCreateHdr(session, operaterId, brojStolaNaOvjetDolazi);
        if (oldHdr != null && oldHdr.getBrojStola() != brojStolaNaOvjetDolazi)
        {
            oldHdr.refresh();
            final List<Narudzbe> items = oldHdr.getOrderItems();
            final Long newId = hdr.getId();
            session.runInTx(new Runnable()
            {
                @Override
                public void run()
                {
                    // Measured before the loop, because afterwards the target would also count the
                    // moved lines.
                    boolean prazan = hdr.getOrderItems().size() == 0;
                    for (Narudzbe n : items)
                    {
                        n.setIdNarudzbeHdr(newId);
                        n.update();
                    }
                    hdr.refresh();

                    // Only an empty target takes over partner, discount, payment days,
                    // transaction, token and moneta. Joining a table that already has lines keeps
                    // that table's settings.
                    if (prazan)
                    {
                        hdr.setReverseCharge(oldHdr.isReverseCharge());
                        hdr.setIdPartneri(oldHdr.getIdPartneri());
                        hdr.setRokPlacanja(oldHdr.getRokPlacanja());
                        hdr.setPopustPosto(oldHdr.getGlobalDiscount());
                        hdr.setTransactionId(oldHdr.getTransactionId());
                        hdr.setToken(oldHdr.getToken());
                        hdr.setIdMoneta(oldHdr.getIdMoneta());
                        hdr.update();
                    }
                    // the order left behind is empty now; what it held goes with its lines
                    oldHdr.setReverseCharge(false);
                    oldHdr.setIdPartneri(null);
                    oldHdr.setRokPlacanja(0);
                    oldHdr.setPopustPosto(0);
                    oldHdr.setTransactionId(null);
                    oldHdr.setToken(null);
                    oldHdr.setIdMoneta(null);

                    oldHdr.update();
                }
            });
        }
        return hdr;
    }

    /**
     * Looks for one header matching table and operator; if several match, the first returned is
     * used. When none exists, a new header is inserted, which gives it its id.
     */
    public static NarudzbeHdr findOrCreateHdr(DaoSession session, long operaterId, int brojStola)
    {
        List<NarudzbeHdr> narudzbe = session.getNarudzbeHdrDao().queryBuilder().where(NarudzbeHdrDao.Properties
                .BrojStola.eq(brojStola), NarudzbeHdrDao.Properties
                .IdOperateri.eq(operaterId)).limit(1).list();

        NarudzbeHdr hdr;
        if (narudzbe.size() == 0)
        {
            hdr = new NarudzbeHdr();
            hdr.setBrojStola(brojStola);
            hdr.setIdOperateri(operaterId);
            session.getNarudzbeHdrDao().insert(hdr);
        } else
        {
            hdr = narudzbe.get(0);
        }
        return hdr;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.remove)
        {
            Narudzbe item = (Narudzbe) v.getTag();
            // The header id is read before the delete, so the order can still be reloaded
            // afterwards.
            long hdrId = item.getIdNarudzbeHdr();
            session.getNarudzbeDao().delete(item);
            loadNarudzba(hdrId);
        } else if (v.getId() == R.id.rokPlacanja)
        {
            ((View.OnClickListener) getActivity()).onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == R.id.reverse_charge)
        {
            ((OnReverseChargeListener) getActivity()).onReverseChargeChanged(isChecked);
        }
    }

    /**
     * mode is ignored, and the value is truncated, so 14.7 becomes 14 days. The text view is not
     * updated here.
     */
    @Override
    public void applyNumpadValue(int mode, float value)
    {
        hdr.setRokPlacanja((int) value);
        hdr.update();
    }


    /**
     * A quantity of 0 deletes the line. Otherwise the values are stored in hundredths, so quantity
     * 2.5 becomes 250 and price 12.4 becomes 1240.
     */
    public static void updateItem(Narudzbe n, float kolicina, float cijena, float popust, String oznakaf)
    {
        if (kolicina != 0f)
        {
            n.setKolicina(Common.roundToLong(kolicina * 100f));
            n.setCijena(Common.roundToLong(cijena * 100f));
            n.setOpis(oznakaf);
            n.setPopustPosto(popust);
            n.update();
        } else
        {
            n.delete();
        }
    }
}
