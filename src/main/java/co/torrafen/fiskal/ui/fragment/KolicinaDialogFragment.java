/*
 * Shows a numeric keypad dialog for editing an order line's quantity, unit price and percentage
 * discount, and hands the parsed values back to the hosting activity. The values arrive as
 * newInstance arguments and are read in onCreate. onCreateView renders them into three
 * locale-formatted StringBuilders. Each key press goes from onClick into handleKey, a state
 * machine whose integer state decides which builder a key edits, and updateDisplay then redraws
 * the values and the discounted line total. The OK key parses the builders, reapplies the sign
 * held in negative, and calls OnKolicinaEditListener.onKolicinaEdited on the host, which must be a
 * BazniActivity implementing that interface.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Relies on the lifecycle order onAttach, onCreate, onCreateView, onActivityCreated: operater and
 * the listener from onAttach and numberFormat from onCreate are needed while the view is built,
 * while order is filled in afterwards and read only when OK is pressed.
 */
public class KolicinaDialogFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * Current handleKey state, starting at 0. State 0 holds the untouched quantity, 4 and 5 the
     * quantity's integer and fraction parts, 2 a price not yet typed, 6 and 7 its integer and
     * fraction parts, 3 a discount not yet typed, and 8 and 9 its integer and fraction parts. The
     * value handleKey returns is stored back here on every tagged click.
     */
    int inputState = 0;
    TextView vijednostView;
    TextView kolicinaView;
    TextView ukupnoView;
    TextView popustView;
    TextView nazivView;
    EditText notesInput;
    /**
     * Edit buffers in the default locale's number format using decimalSeparator; updateDisplay and
     * the OK handler parse them back, and every path that empties one refills it with "0" so there
     * is always something to parse.
     */
    StringBuilder priceText;
    StringBuilder quantityText;
    StringBuilder discountText;
    /**
     * Absolute starting quantity; its sign is kept separately in negative.
     */
    private double quantity;
    private double price;
    private double discount;
    private long articleId;
    private String articleName;
    /**
     * -1 when newInstance received no orderItemId; used as the key when loading order.
     */
    private long orderItemId;
    private Narudzbe order;
    private int requestCode;
    private String note;
    private DaoSession daoSession;

    /**
     * Static, so the value read in onCreate is shared by every instance; it labels and tags the
     * decimal key and is the character handleKey appends for both ',' and '.'.
     */
    private static char decimalSeparator;

    private Operateri operater;
    private OnKolicinaEditListener listener;


    /**
     * Default-locale format built in onCreate with at most two fraction digits; onCreateView
     * raises its minimum to two after formatting the quantity, and handleKey reuses it to parse
     * the discount.
     */
    private NumberFormat numberFormat;

    /**
     * Packs every input into the argument bundle so they survive fragment recreation. orderItemId
     * is stored only when non-null, which lets onCreate fall back to -1. The default locale's
     * decimal separator at this moment is stored too and later labels the decimal key.
     */
    public static KolicinaDialogFragment newInstance(int requestCode, Long orderItemId,
            long articleId, double amount, double price, double discount,
            String articleName, String note) {

        KolicinaDialogFragment fragment = new KolicinaDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rc", requestCode);
        args.putLong("idArtikli", articleId);
        if (orderItemId != null)
            args.putLong("idNarudzbaItem", orderItemId);
        args.putDouble("kolicina", amount);
        args.putDouble("cijena", price);
        args.putString("naziv", articleName);
        args.putString("opis", note);
        args.putDouble("popust", discount);
        args.putChar("comma", new DecimalFormatSymbols().getDecimalSeparator());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the keypad and seeds the three edit buffers. Every child of every row in numkeys gets
     * this fragment as click listener, so each key's tag is what handleKey receives; OK and cancel
     * are wired separately.
     */
    @Override
    // add the created view to a supplied container
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.kolicina_numpad, container);

        // The multiply key, which switches input to the price, is enabled only for admins or
        // operators allowed to enter prices; without it the price stays as passed in.
        layout.findViewById(R.id.buttonMnozi).setEnabled(operater.getAdmin() || operater.getMozeUnosCijene());
        Button decIndicator = (Button) layout.findViewById(R.id.decimal_comma);

        // The decimal key both shows and carries the separator as its tag; onClick hands the tag's
        // first character to handleKey.
        decIndicator.setText(Character.toString(decimalSeparator));
        decIndicator.setTag(Character.toString(decimalSeparator));

        ViewGroup numkeysLayout = (ViewGroup) layout.findViewById(R.id.numkeys);

        for (int keyRow = 0; keyRow < numkeysLayout.getChildCount(); keyRow++) {
            ViewGroup row = (ViewGroup) numkeysLayout.getChildAt(keyRow);
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(this);
            }
            // The sign key is enabled only in online mode; this runs once per row but sets the
            // same value each time.
            numkeysLayout.findViewById(R.id.buttonMinus).setEnabled(FiskalApplicationBase.mCountry.isOnlineMode());
        }

        kolicinaView = (TextView) layout.findViewById(R.id.kolicina);
        vijednostView = (TextView) layout.findViewById(R.id.vijednost);
        ukupnoView = (TextView) layout.findViewById(R.id.ukupnoArtikl);
        popustView = (TextView) layout.findViewById(R.id.popustArtikl);
        // The discount line starts hidden when the starting discount is zero; the P key or a
        // non-zero discount digit shows it.
        popustView.setVisibility(discount == 0d ? View.GONE : View.VISIBLE);

        nazivView = (TextView) layout.findViewById(R.id.naziv1);
        notesInput = (EditText) layout.findViewById(R.id.dodatne_napomene);

        layout.findViewById(R.id.buttonOdustani).setOnClickListener(this);
        layout.findViewById(R.id.buttonOk).setOnClickListener(this);

        nazivView.setText(articleName);

        // Quantity is formatted before the minimum fraction digits are raised, so 3.0 shows as "3"
        // and 2.5 as "2,5" in a comma locale, while price and discount always get two decimals,
        // e.g. 10.0 becomes "10,00".
        String quantity = numberFormat.format(this.quantity);
        quantityText = new StringBuilder(quantity);

        numberFormat.setMinimumFractionDigits(2);
        String price = numberFormat.format(this.price);
        priceText = new StringBuilder(price);
        // Prefills the notes field only when a note was passed; an empty field is later reported
        // as null.
        if (note != null) {
            notesInput.setText(note);
        }
        String discountVal = numberFormat.format(discount);

        discountText = new StringBuilder(String.valueOf(discountVal));
        updateDisplay();
        return layout;
    }

    /**
     * Create a Dialog without a title.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The feature request below has to happen before the dialog gets its content view, which
        // DialogFragment sets later from onCreateView's result, so it is made here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host implements OnKolicinaEditListener
        // and extends BazniActivity. operater is taken here because onCreateView needs it before
        // onActivityCreated runs.
        listener = (OnKolicinaEditListener) activity;
        BazniActivity base = (BazniActivity) activity;
        operater = base.mOperater;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A negative starting quantity is split into the negative flag and its absolute value, so
        // the keypad edits only digits and the sign is toggled separately. For example, -2.5
        // becomes negative = true and quantity = 2.5.
        double quantity = args.getDouble("kolicina");
        negative = quantity < 0;
        this.quantity = Math.abs(quantity);
        this.price = args.getDouble("cijena");
        this.articleName = args.getString("naziv");
        // Falls back to -1 when newInstance got a null orderItemId.
        this.orderItemId = args.getLong("idNarudzbaItem", -1l);
        this.articleId = args.getLong("idArtikli");
        this.requestCode = args.getInt("rc");
        this.note = args.getString("opis");
        this.discount = args.getDouble("popust");
        decimalSeparator = args.getChar("comma");
        // Used by onCreateView to format the starting values and by handleKey to parse the
        // discount.
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BazniActivity base = (BazniActivity) getActivity();
        daoSession = base.mDaoSession;
        // Loads the Narudzbe keyed by orderItemId through the activity's session; it is only
        // passed on to the listener when OK is pressed.
        order = daoSession.getNarudzbeDao().load(orderItemId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detachment skips the callback; onClick checks for
        // null.
        listener = null;
    }

    /**
     * Each click first lets handleKey update the buffers if the view has a tag, then checks for OK
     * or cancel, and always ends with updateDisplay. A ParseException from handleKey's discount
     * check or from the OK parsing is shown through Common.showError, and the dialog stays open.
     */
    @Override
    public void onClick(final View v) {
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        try {
            if (v.getTag() != null) {
                String key = (String) v.getTag();
                inputState = handleKey(inputState, key.charAt(0));
            }
            // check all possible controls
            if (v.getId() == R.id.buttonOk) {

                // get the result
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
                // Parsed with a fresh default-locale format and narrowed to float, the type the
                // listener takes. A trailing separator left by unfinished input, e.g. "2,", parses
                // as 2.
                float quantity = nf.parse(quantityText.toString()).floatValue();
                float price = nf.parse(priceText.toString()).floatValue();
                float discount = nf.parse(discountText.toString()).floatValue();
                // quantityText never carries a minus, so the sign is reapplied only here and in
                // updateDisplay.
                if (negative) {
                    quantity = -quantity;
                }

                if (listener != null) {

                    // An empty notes field is reported as null rather than as an empty string.
                    String unosNapomena = notesInput.getText().length() > 0 ? notesInput.getText()
                            .toString() : null;

                    listener.onKolicinaEdited(requestCode, order, articleId, quantity, price,
                            discount, unosNapomena);
                }

                // Dismissed after the callback, whether or not a listener was attached.
                dismiss();
            } else if (v.getId() == R.id.buttonOdustani) {
                dismiss();
            }
        } catch (ParseException e) {
            Common.showError(getActivity(), e);
        }

        updateDisplay();
    }

    /**
     * Sign of the quantity. The '-' key toggles it in states 0, 4 and 5; the '0', 'B' and 'C' keys
     * clear it in state 0, and 'C' clears it in states 4 and 5.
     */
    private boolean negative = false;

    /**
     * Writes the three buffers to their views and recomputes the total as quantity × price × (1 −
     * discount/100), then applies the sign. For example, quantity "2", price "10,00" and discount
     * "10" give 2 × 10 × 0.9 = 18, shown as "18,00" followed by the currency label. A parse
     * failure is only printed and leaves the previous total on screen.
     */
    private void updateDisplay() {
        kolicinaView.setText((negative ? "-" : "")
                + quantityText);
        vijednostView.setText(priceText);
        // Shown with a leading minus and a percent sign, e.g. "-10,00%".
        popustView.setText("-" + discountText.toString() + "%");

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        try {
            float kolicina = nf.parse(quantityText.toString()).floatValue();
            float vijednost = nf.parse(priceText.toString()).floatValue();
            float popust = nf.parse(discountText.toString()).floatValue();
            float ukupno = kolicina;
            ukupno *= vijednost;
            ukupno *= 1 - (popust / 100);

            float value = negative ? -ukupno : ukupno;
            this.ukupnoView.setText(nf.format(value)
                    + getString(R.string.valuta_oznaka));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the typing states 4 to 9 have a limit; states 0, 2 and 3 replace their buffer with a
     * single new value, so they never block.
     */
    private boolean isFull(int state) {
        switch (state) {
            case 4:
            case 5:
                return quantityText.length() >= 10;
            case 6:
            case 7:
                return priceText.length() > 10;
            case 8:
            case 9:
                return discountText.length() > 10;
            default:
                return false;
        }
    }

    /**
     * Read the UI buttons and keys. Make any processing needed. Get the next
     * state
     * 
     * @param state The current state
     * @param newKey The key pressed
     * @return The next state
     */
    int handleKey(int state, char newKey) throws ParseException {
        // Checked before the key is handled, so quantity can grow to 10 characters and price or
        // discount to 11. Once the builder being edited reaches that, only digit and separator
        // keys show the toast instead.
        boolean grows = Character.isDigit(newKey) || newKey == ',' || newKey == '.';
        if (!grows || !isFull(state)) {
            switch (state) {
                // In state 0 the buffer still shows the starting quantity, so the first digit
                // replaces it instead of appending. For example, "3" followed by 5 gives "5" in
                // state 4.
                case 0: // clean slate
                    switch (newKey) {
                        // numbers go to amount
                        case '0':
                        // Zero, backspace and clear all reset to "0" and drop the sign but stay in
                        // state 0, so a leading zero can never be typed.
                        case 'B':
                        case 'C':
                            // set to zero
                            quantityText.setLength(0);
                            quantityText.append("0");
                            negative = false;
                            break;
                        case '-':
                            negative = !negative;
                            break;
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // goes to integer
                            state = 4;
                            quantityText.setLength(0);
                            quantityText.append(newKey);
                            break;
                        case ',':
                        case '.':
                            // goes to decimal
                            state = 5;
                            quantityText.setLength(0);
                            quantityText.append('0');
                            quantityText.append(decimalSeparator);
                            break;
                        // Switches to price entry without touching the quantity.
                        case 'X':
                            state = 2;
                            break;
                        case 'P':
                            // goes to discount state
                            popustView.setVisibility(View.VISIBLE);
                            state = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                // As in state 0, the price shown here is still the starting value and the first
                // key replaces it. Keys not listed, such as B, C, X or '-', are ignored.
                case 2: // price goes to integer
                    // mnozi is pressed to enter price
                    switch (newKey) {
                        // Zero sets the price to "0" but stays in state 2, so the next digit
                        // replaces it rather than forming "05".
                        case '0':
                            // price is zero
                            priceText.setLength(0);
                            priceText.append('0');
                            break;
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // goes to integer
                            priceText.setLength(0);
                            priceText.append(newKey);
                            state = 6;
                            break;
                        case ',':
                        case '.':
                            // goes to decimal
                            priceText.setLength(0);
                            priceText.append('0');
                            priceText.append(decimalSeparator);
                            state = 7;
                            break;
                        case 'P':
                            state = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                // Discount start: a zero hides the discount line, and any other digit shows it and
                // moves to state 8.
                case 3:
                    switch (newKey) {
                        case '0':
                            // discount is zero
                            discountText.setLength(0);
                            discountText.append('0');
                            popustView.setVisibility(View.GONE);
                            break;
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // goes to integer
                            discountText.setLength(0);
                            discountText.append(newKey);
                            popustView.setVisibility(View.VISIBLE);
                            state = 8;
                            break;
                        case ',':
                        case '.':
                            // goes to decimal
                            discountText.setLength(0);
                            discountText.append('0');
                            discountText.append(decimalSeparator);
                            state = 9;
                            break;
                        default:
                            break;
                    }
                    // Rejects a discount above 100 percent by dropping the character just added.
                    if (numberFormat.parse(discountText.toString()).floatValue() > 100) {
                        discountText.deleteCharAt(discountText.length() - 1);
                    }
                    break;
                // Quantity integer part. The text here is never "0": it is started by a digit from
                // 1 to 9, and state 5 returns here only when something other than "0" remains.
                case 4:
                    // quantity goes to integer
                    switch (newKey) {
                        case 'X':
                            state = 2;
                            break;
                        // Backspace drops one character, keeping the sign; emptying the buffer
                        // restores "0" and state 0, e.g. "7" becomes "" and then "0".
                        case 'B':
                            // delete last, go to empty if all removed
                            quantityText.deleteCharAt(quantityText.length() - 1);
                            if (quantityText.length() == 0) {
                                quantityText.setLength(0);
                                quantityText.append('0');
                                state = 0;
                            }
                            break;
                        case ',':
                        case '.':
                            // The locale separator is appended whichever of ',' or '.' was
                            // pressed, e.g. "12" becomes "12," in a comma locale.
                            quantityText.append(decimalSeparator);
                            state = 5;
                            break;
                        case 'P':
                            state = 3;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            quantityText.append(newKey);
                            break;
                        case 'C':
                            quantityText.setLength(0);
                            quantityText.append('0');
                            negative = false;
                            state = 0;
                            break;
                        case '-':
                            negative = !negative;
                            break;
                        default:
                            break;
                    }
                    break;
                case 5: // quantity goes to decimal
                    switch (newKey) {
                        case 'X':
                            state = 2;
                            break;
                        // Backspace needs to know the removed character. Deleting the separator
                        // returns to state 0 if only "0" remains (typed as "0,") and to state 4
                        // otherwise. For example, "12,5" becomes "12," and then "12" in state 4,
                        // while "0," becomes "0" in state 0.
                        case 'B': {
                            // use index because we must know what is removed
                            int last = quantityText.length() - 1;
                            char lastChar;
                            if (last >= 0) {
                                lastChar = quantityText.charAt(last);
                                quantityText.deleteCharAt(last);
                                // end of decimal, go back to integer
                                if (lastChar == decimalSeparator) {
                                    if ("0".equals(quantityText.toString())) {
                                        state = 0;
                                    } else {
                                        state = 4;
                                    }
                                }
                            }

                            break;
                        }
                        // A second separator is ignored, so the buffer holds at most one.
                        case ',':
                        case '.':
                            // already have decimal, do nothing
                            break;
                        case 'P':
                            state = 3;
                            break;
                        case '-':
                            negative = !negative;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            quantityText.append(newKey);
                            break;
                        case 'C':
                            quantityText.setLength(0);
                            quantityText.append("0");
                            negative = false;
                            state = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                // Price integer part; works like state 4 but has no clear or sign key, and
                // emptying the buffer falls back to "0" in state 2.
                case 6:
                    switch (newKey) {
                        case 'B':
                            priceText.deleteCharAt(priceText.length() - 1);
                            if (priceText.length() == 0) {
                                priceText.setLength(0);
                                priceText.append('0');
                                state = 2;
                            }
                            break;
                        case ',':
                        case '.':
                            priceText.append(decimalSeparator);
                            state = 7;
                            break;
                        case 'P':
                            state = 3;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            priceText.append(newKey);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    switch (newKey) {
                        case ',':
                            // do nothing
                        case '.':
                            break;

                        case 'B':
                            // Deleting the separator, or emptying the buffer, returns to the
                            // integer state 6; e.g. "4,5" becomes "4," and then "4".
                            char lastChar = priceText.charAt(priceText.length() - 1);
                            priceText.deleteCharAt(priceText.length() - 1);
                            if (lastChar == decimalSeparator
                                    || priceText.length() == 0) {
                                state = 6;
                            }
                            break;
                        case 'P':
                            state = 3;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            priceText.append(newKey);
                            break;
                        default:
                            break;
                    }
                    break;
                // Discount integer part; clear resets to "0" in state 3, where the next digit
                // replaces it.
                case 8:
                    switch (newKey) {
                        case 'B':
                            discountText.deleteCharAt(discountText.length() - 1);
                            if (discountText.length() == 0) {
                                discountText.setLength(0);
                                discountText.append('0');
                                state = 3;
                            }
                            break;
                        case ',':
                        case '.':
                            discountText.append(decimalSeparator);
                            state = 9;
                            break;
                        case 'C':
                            discountText.setLength(0);
                            discountText.append('0');
                            state = 3;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            discountText.append(newKey);
                            break;
                        default:
                            break;
                    }
                    // Keeps the discount at or below 100: "10" followed by 5 gives "105", which is
                    // trimmed back to "10", and "100" followed by 0 stays "100".
                    if (numberFormat.parse(discountText.toString()).floatValue() > 100) {
                        discountText.deleteCharAt(discountText.length() - 1);
                    }
                    break;
                case 9:
                    switch (newKey) {
                        case ',':
                            break;
                        case '.':
                            break;
                        case 'B':
                            // As for the price, removing the separator or emptying the buffer
                            // returns to the integer state 8.
                            char lastChar = discountText.charAt(discountText.length() - 1);
                            discountText.deleteCharAt(discountText.length() - 1);
                            if (lastChar == decimalSeparator
                                    || discountText.length() == 0) {
                                state = 8;
                            }
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            discountText.append(newKey);
                            break;
                        default:
                            break;
                    }
                    // The same cap applies in the fraction: "100," followed by 5 gives "100,5",
                    // which is trimmed back to "100,".
                    if (numberFormat.parse(discountText.toString()).floatValue() > 100) {
                        discountText.deleteCharAt(discountText.length() - 1);
                    }
                    break;
                default:
                    break;
            }

        } else {
            // Reached when a digit or separator would lengthen a full buffer; the state is
            // returned unchanged.
            Toast.makeText(getActivity(),
                    getString(R.string.KolicinaDialogFragment_prevelik_broj_toast),
                    Toast.LENGTH_SHORT).show();
        }
        return state;
    }

    /**
     * Implemented by the host activity and obtained in onAttach. It receives the request code and
     * article id from the arguments, the order loaded in onActivityCreated, the signed quantity,
     * price and discount parsed on OK, and the note or null.
     */
    public interface OnKolicinaEditListener {
        public void onKolicinaEdited(int requestCode, Narudzbe order, long articleId, float quantity, float price,
                float discount, String note);
    }

}
