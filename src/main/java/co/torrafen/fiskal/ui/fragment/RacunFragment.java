/*
 * Shows one invoice (a `Racuni` row) as HTML in a WebView and offers menu actions on it: print,
 * SMS, share as an HTML attachment, an info dialog, and cancellation (storno). The invoice id
 * comes from the "idRacuna" argument in onCreate. onCreateView builds the WebView and calls
 * loadRacun, which sets the `racun` field and invalidates the menu so onPrepareOptionsMenu can
 * show or hide items for it. Storno starts from a dialog targeted at this fragment with request
 * code 1 and runs through stornoRacun and then finishStorno. finishStorno fiscalizes the new
 * storno invoice and reports it to the host activity, which must be a BazniActivity implementing
 * OnRacunAction. Printing uses request code 2 and reads the chosen printer id from the result
 * intent.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.KopijeRacuna;
import co.torrafen.fiskal.dao.KopijeRacunaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RacunFragment extends Fragment implements EditTextDialogFragment.OnEditTextDialogListener {

    /**
     * Id of the invoice shown; read from the arguments in onCreate and replaced whenever loadRacun
     * runs.
     */
    private long racunId;
    /**
     * Loaded invoice, or null when loadRacun found no row with the id; menu visibility and every
     * menu action read it.
     */
    private Racuni racun;
    private WebView webView;
    private FiskalPreferences preferences;
    private DaoSession daoSession;
    /**
     * Active operator, or null when no non-deleted operator has the stored id; only used to limit
     * who may see the storno item.
     */
    private Operateri operater;

    /**
     * Request code 1 here comes from the reason dialog opened by the storno menu item when the
     * country requires confirmation; the entered text becomes the cancellation reason.
     */
    @Override
    public void onTextConfirmed(int requestcode, String otkazaniRazlog) {
        switch (requestcode) {
            case 1: {
                stornoRacun(racun.getId(), otkazaniRazlog);
                break;
            }
        }
    }

    @Override
    public void onTextCancelled(int requestcode) {
    }

    /**
     * The host activity must implement this; finishStorno casts getActivity() to it to hand over
     * the original invoice and the new storno invoice.
     */
    public interface OnRacunAction {
        public void onRacunStorno(Racuni originalni, Racuni storno);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RacunFragment.
     */
    public static RacunFragment newInstance(long idRacuna) {
        RacunFragment fragment = new RacunFragment();
        Bundle args = new Bundle();
        args.putLong("idRacuna", idRacuna);
        fragment.setArguments(args);
        return fragment;
    }

    public RacunFragment() {
        // Read from the application in the constructor, so preferences are usable before the
        // fragment is attached.
        preferences = FiskalApplicationBase.getPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        FiskalApplicationBase app = (FiskalApplicationBase) getActivity().getApplication();
        daoSession = app.getDaoSession();

        Bundle args = getArguments();
        if (args != null) {
            racunId = args.getLong("idRacuna");
        }
        // The active operator id is stored under key_operater_aktivni_id with -1 as the default;
        // the query also requires Deleted to be false and returns at most one row.
        List<Operateri> operaterList =
                daoSession.getOperateriDao()
                        .queryBuilder()
                        .where(OperateriDao.Properties.Deleted.eq(false),OperateriDao.Properties.Id.eq(preferences.getLong(R.string.key_operater_aktivni_id, -1)))
                        .limit(1)
                        .build()
                        .list();
        operater = operaterList.isEmpty() ? null : operaterList.get(0);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_racun,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (racun!=null) {
            // Storno is hidden when this invoice is itself a storno (idStorniranog set) or is
            // already cancelled (idStorna set). It is also hidden when a known operator is neither
            // admin nor allowed to cancel; a null operator does not hide it.
            boolean hidestorno = racun.getIdStorniranog() != null || (racun.getIdStorna() != null 
                    || (operater != null && !(operater.getAdmin()||operater.getMozeStorno())));
            MenuItem miStorno = menu.findItem(R.id.menu_storno);
            miStorno.setVisible(!hidestorno);
            // SMS is hidden without an SMS app, or in normal mode without a Plus licence. For
            // example, normal mode with the demo default hides it, while any other mode shows it
            // whenever an SMS app exists.
            boolean hidesms = !Common.hasSmsApp(getActivity())
                    || (preferences.getString(R.string.key_mode, Common.MODE_NORMAL)
                    .equals(Common.MODE_NORMAL)
                    && preferences.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO)!=License.TIP_LICENCE_PLUS);
            MenuItem miSms = menu.findItem(R.id.menu_sms);

            miSms.setVisible(!hidesms);

            super.onPrepareOptionsMenu(menu);
        }
        else {
            // With no invoice loaded, all invoice actions are hidden.
            menu.findItem(R.id.menu_storno).setVisible(false);
            menu.findItem(R.id.menu_print).setVisible(false);
            menu.findItem(R.id.menu_sms).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_racun_info).setVisible(false);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_print) {
            // The printer chooser uses request code 2; its result is handled in case 2 of
            // onActivityResult.
            OdabirPrinteraDialogFragment printdialog =
                    OdabirPrinteraDialogFragment.newInstance(2);
            printdialog.setTargetFragment(this, 2);
            printdialog.show(getFragmentManager(), "printdialog");
            return true;
        } else if (item.getItemId() == R.id.menu_sms) {
            try {
                // The report's SMS text goes into the "sms_body" extra of an ACTION_VIEW intent
                // typed as the SMS/MMS directory.
                String text = new RacunReport(getResources(), preferences, racun).buildSmsText();
                Intent smsintent = new Intent(Intent.ACTION_VIEW);
                smsintent.putExtra("sms_body", text);
                smsintent.setType("vnd.android-dir/mms-sms");
                startActivity(smsintent);
            } catch (ActivityNotFoundException anfe) {
                Common.showError(getActivity(), anfe);
            } catch (IllegalStateException ise) {
                Common.showError(getActivity(), ise);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_storno) {
            // The country decides whether a reason must be typed or a plain yes/no is enough; both
            // dialogs use request code 1.
            if (FiskalApplicationBase.mCountry.requiresConfirmation()) {
                EditTextDialogFragment edf =
                        EditTextDialogFragment.newInstance(getString(R.string.RacunActivity_storno_dialog_title),
                                getString(R.string.RacunActivity_storno_dialog_hint), 1);
                edf.setTargetFragment(this, 1);
                edf.show(getFragmentManager(), "dialog");
            } else {
                DaNeDialogFragment yesNo =
                        DaNeDialogFragment.newInstance(getString(R.string.RacunActivity_storno_dialog_title),
                                getString(R.string.RacunActivity_storno_dialog_message), 1);

                yesNo.setTargetFragment(this, 1);
                yesNo.show(getFragmentManager(), "dialog");
            }
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            try {
                Racuni racun = this.racun;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The subject is read from preferences under a string-resource key, with an empty
                // default.
                intent.putExtra(Intent.EXTRA_SUBJECT, preferences.getString(R.string.RacunActivity_racun_subject, ""));
                // A recipient is added only when the invoice has a partner with a non-empty email.
                if (racun.getPartneri()!=null && !TextUtils.isEmpty(racun.getPartneri().getEmail()))
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{racun.getPartneri().getEmail()});
                // The invoice is rendered as 80-column HTML into a temp file in the app cache
                // folder, and that file's Uri is attached as EXTRA_STREAM.
                File temp = File.createTempFile(getString(R.string.RacunActivity_racun_attachment_prefix), ".html",
                        Common.getCacheFolder(getActivity()));
                RacunReport report = new RacunReport(getResources(), preferences, racun);
                List<String> outputLines = new HtmlEncoder(80).encodeReport(report.createLines());
                FileWriter fw = new FileWriter(temp);
                for (String s : outputLines) fw.append(s);
                fw.close();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
                intent.setType("text/html");
                startActivity(intent);
            } catch (IOException ioe) {
                Common.showError(getActivity(), ioe);
            } catch (ActivityNotFoundException anfe) {
                Common.showError(getActivity(), anfe);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_racun_info) {
            showRacunInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text summary: the JIR and fiscalization time in the country locale, or a
     * not-fiscalized note. When the country requires a licence, it also lists the timestamp of
     * each printed copy (KopijeRacuna rows for this invoice) or says there are none.
     */
    private void showRacunInfo() {
        StringBuilder message = new StringBuilder();
        List<KopijeRacuna> kopije =
                daoSession.getKopijeRacunaDao()
                        .queryBuilder()
                        .where(KopijeRacunaDao.Properties.IdRacuna.eq(racun.getId()))
                        .list();
        if (racun.getDatumVrijemeFiskalizacije() != null) {
            message.append(getString(R.string.RacunReport_jir));
            message.append("\n");
            message.append(racun.getJir());
            message.append("\n");
            message.append(getString(R.string.fiscalization_time)).append(":\n");
            message.append(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                    FiskalApplicationBase.mCountry.getLocale()).format(racun.getDatumVrijemeFiskalizacije()));
        } else {
            message.append(getString(R.string.invoice_not_fiscalized));
        }
        if (FiskalApplicationBase.mCountry.requiresLicense()) {
            if (kopije.size() > 0) {
                message.append("\n");
                message.append(getString(R.string.racuninfo_ispisane_su_kopije));
                DateFormat dateformat =
                        SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                FiskalApplicationBase.mCountry.getLocale());
                for (KopijeRacuna kopija : kopije) {
                    message.append("\n");
                    message.append(dateformat.format(kopija.getDatum()));
                }
            } else {
                message.append("\n");
                message.append(getString(R.string.racuninfo_nema_kopija));
            }
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new WebView is made on every view creation. loadRacun writes into it, so loadRacun
        // needs the view to exist first.
        webView = new WebView(getActivity());
        loadRacun(racunId);
        return webView;
    }

    /**
     * Public so the host can switch the displayed invoice; it looks the id up again and
     * re-renders.
     */
    public void loadRacun(long idRacuna) {
        Log.d("FiskalPhone", "idRacuna=" + idRacuna);
        this.racunId = idRacuna;

        FiskalApplicationBase app = (FiskalApplicationBase) getActivity().getApplication();
        List<Racuni> racuni = app.getDaoSession().getRacuniDao().queryBuilder()
                .where(RacuniDao.Properties.Id.eq(racunId))
                .list();

        if (racuni.size() > 0) {
            racun = racuni.get(0);
            RacunReport report = new RacunReport(getResources(), FiskalPreferences.getInstance(getActivity()),
                    racun);
            // Rendered at 32 columns for on-screen display, narrower than the 80 used for sharing.
            List<String> output = new HtmlEncoder(32).encodeReport(report.createLines());
            StringBuilder text = new StringBuilder();
            for (String line : output) {
                text.append(line);
            }
            // Percent-encoding keeps characters such as '#', '%' and '?' in the HTML from being
            // read as URL syntax by loadData.
            String encodedHtml = Uri.encode(text.toString());
            webView.loadData(encodedHtml, "text/html; charset=utf-8", "utf-8");
            webView.setVisibility(View.VISIBLE);
        } else {
            racun = null;
            webView.setVisibility(View.INVISIBLE);
        }
        // Forces onPrepareOptionsMenu to run again with the new racun value, including null.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The invoice is reloaded by id, and a certificate is required. The storno is created by
     * Common.createStorno with the current time, the activity's mIdOperatera and a reason that may
     * be null. Any exception is shown to the user and not rethrown.
     */
    void stornoRacun(long idRacuna, String otkazaniRazlog) {
        try {
            BazniActivity activity = (BazniActivity) getActivity();
            if (!preferences.getBoolean(R.string.key_fiskalizacija, false)) {
            }

            FiskalApplicationBase fapp = (FiskalApplicationBase) activity.getApplication();
            FiskalCertificate cert = fapp.getCertificate();

            Long operaterId = activity.mIdOperatera;

            Racuni racun = daoSession.getRacuniDao().load(idRacuna);
            if (racun==null) {
                throw new IllegalArgumentException(FiskalApplicationBase.getResourceString(R.string.errNepostojeci_racun_id_) +idRacuna);
            }

            if (cert==null) {
                throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errNe_postoji_certifikat_ili_nije_ispravno_inicijaliziran));
            }
            Racuni storno = Common.createStorno(getActivity(), cert, daoSession, operaterId, Calendar.getInstance().getTime(), racun, otkazaniRazlog);

            finishStorno(racun, storno);
            FiskalApplicationBase.getTracker().logFirebaseEvent("STORNO");

        } catch (Exception e) {
            Common.showError(getActivity(), e);
        }

    }

    /**
     * Fiscalizes the storno invoice by id with destination PRINTER1. The toast and the
     * OnRacunAction callback run whether or not fiscalization threw, since the catch only shows
     * the error.
     */
    public void finishStorno(Racuni original, Racuni storno) {
        try {

            if (!preferences.getBoolean(R.string.key_fiskalizacija, false)) {
            }

            FiskalApplicationBase fapp = (FiskalApplicationBase) getActivity().getApplication();
            FiskalCertificate cert = fapp.getCertificate();

            String parentId = null;
            // The NPU's default printer id is passed as a string, for example 5 becomes "5";
            // otherwise parentId stays null.
            if (storno.getNpu() != null && storno.getNpu().getDefaultPrinter()!=null)
                parentId = storno.getNpu().getDefaultPrinter() + "";
            cert.fiskalizeById(daoSession, storno.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1, parentId);

        } catch (Exception e) {
            Common.showError(getActivity(), e);
        }
        Toast.makeText(getActivity(), getString(R.string.RacunActivity_racun_uspjesno_storniran_toast), Toast.LENGTH_SHORT).show();
        
        ((OnRacunAction)getActivity()).onRacunStorno(original, storno);
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Results arriving when the fragment is detached, being removed or not added are dropped,
        // because the handlers below need getActivity().
        if (isDetached()) return;
        if (isRemoving()) return;
        if (!isAdded()) return;
        switch (requestcode) {
            case 1: {
                // A confirmed yes/no dialog cancels the invoice with no reason.
                stornoRacun(racun.getId(), null);
                break;
            }
            case 2: {
                RacunReport report = new RacunReport(getResources(), preferences, racun);
                try {
                    // The printer id chosen in the dialog arrives in the "idprintera" extra, with
                    // -1 as the default.
                    Long idPrintera = data.getLongExtra("idprintera", -1);
                    Printeri printerDescriptor = daoSession.getPrinteriDao().load(idPrintera);
                    
                    PrinterDevice device = PrinterDevice.createDevice(getActivity(), printerDescriptor);
                    // Printing runs asynchronously; completion goes to PrintJobFinishedHandler,
                    // which receives the session, device and report.
                    device.printAsync(report, 1, new PrintJobFinishedHandler(getActivity(), daoSession, device, report));
                } catch (PrinterDevice.PrinterException pe) {
                    Common.showError(getActivity(), pe);
                } catch (LicencaException le)  {
                    Common.showError(getActivity(), le);
                }
                break;
            }
        }
    }
}
