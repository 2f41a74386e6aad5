/*
 * Shows the user's Google Cloud printers in a dialog list and reports the one tapped. onCreateView
 * builds the ListView. onActivityCreated, which the fragment lifecycle runs afterwards, then
 * builds a credential and starts GoogleApiService.GetPrinters on a new thread. It gives the task a
 * MyHandler that holds the list weakly. The handler fills the list from the search response or
 * shows the error it receives. A tap passes the chosen printer to the registered listener and
 * dismisses the dialog.
 */
package co.torrafen.fiskal.print;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.print.google_cloud.api.GoogleApiService;
import co.torrafen.fiskal.print.google_cloud.api.SearchResponse;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.fragment.BaseDialogFragment;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.Credential;

import java.lang.ref.WeakReference;

/**
 * Fragment prikazuje popis dostupnih Google Cloud pisaca.
 */
public class CloudPrintersListFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Static and replaced on each onActivityCreated, so results go to the list of the fragment
	 * created last.
	 */
	static MyHandler responseHandler;
	ListView listview;
	OnCloudPrinterSelectionListener listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// dedi postojecu prijavu
		Credential credential = LoginAppAuthActivity.buildCredential(getActivity(), authService);
		// napravi handler za pprimanje poruka od engine-a za printere
		responseHandler = new CloudPrintersListFragment.MyHandler(listview);
		// pokreni async job da dohvati printere
		GoogleApiService.GetPrinters task = new GoogleApiService.GetPrinters(credential, responseHandler);
		new Thread(task).start();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getString(R.string.CloudPrintersListFragment_dialog_title));
		return dialog;
	}
	
	public void setOnCloudPrinterSelectionListener(OnCloudPrinterSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listview = new ListView(getActivity());
		listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listview.setOnItemClickListener(this);
		return listview;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the listener after it leaves its activity.
		listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchResponse.Printer printer = (SearchResponse.Printer) parent.getItemAtPosition(position);
		// saljem odabrani printer iz liste
		if (listener != null) {
			listener.onPrinterSelected(printer);
		}
		
		dismiss();
	}

	public interface OnCloudPrinterSelectionListener {
		void onPrinterSelected(SearchResponse.Printer printer);
	}
	
	/**
	 * Holds the ListView weakly so a pending result does not keep a closed dialog's view alive; if
	 * the view is gone, the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ListView> refListView;
		
		public MyHandler(ListView listview) {
			refListView = new WeakReference<ListView>(listview);
		}

		@Override
		public void handleMessage(Message msg) {
			ListView listview = refListView.get();
			if ( listview == null ){
				return;
			}
			// Any other message is treated as carrying an Exception in obj.
			if ( msg.what == PrinterDevice.WHAT_SEARCHRESPONSE ){
				final SearchResponse result = (SearchResponse) msg.obj;
				ArrayAdapter<SearchResponse.Printer> adapter = new ArrayAdapter<SearchResponse.Printer>(listview.getContext(), 
						android.R.layout.simple_list_item_1, android.R.id.text1, result.printers){
					// Shows each printer's displayName instead of the adapter's default toString
					// text.
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						TextView textview =  (TextView) view.findViewById(android.R.id.text1);
						textview.setText(getItem(position).displayName);
						return view;
					};
				};
				listview.setAdapter(adapter);
            } else {
            	Common.showError(listview.getContext(), (Exception) msg.obj);
            }		
		};
    };
}
