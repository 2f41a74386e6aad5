/*
 * A developer test screen for the fiscal app, with all of its data access going through the shared
 * mDaoSession. Every Button directly inside R.id.botuni is wired to onClick, which picks an action
 * by view id: import articles from a semicolon CSV, rebuild a receipt from an XML log on Drive,
 * look for a USB printer, export articles, unfiscalize random receipts, copy the database file, or
 * ask for a day count to generate test receipts. Pickers and wizards report back through
 * onActivityResult by request code, and the dialog callbacks onTextConfirmed and onDaNeOdgovor
 * continue those flows. The XML import, test data generation and database copy run on plain
 * threads, and the XML import posts its toasts back through a Handler made on the main thread.
 */
package co.torrafen.fiskal.test;

import au.com.bytecode.opencsv.CSVReader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeDao;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.print.google_cloud.api.JobsResponse;
import co.torrafen.fiskal.reports.ZakljucakBlagajne;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.EditTextDialogFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.SyncSynesis;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementRacun;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementStavka;
import co.torrafen.fiskal.wizard.QuickSetupActivity;
import co.torrafen.fiskal.wizard.WizardInstalacijaCertifikata;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Acts as its own click listener and as the listener for the yes/no and text-input dialogs, so
 * dialog answers come back to onDaNeOdgovor and onTextConfirmed with the request code given when
 * the dialog was made.
 */
public class TestActivity extends BazniActivity implements View.OnClickListener, DaNeDialogFragment.OnDaNeDialogListener, EditTextDialogFragment.OnEditTextDialogListener {

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_test);		

			getSupportActionBar().setDisplayShowHomeEnabled(false);
			
			ViewGroup viewGroup = (ViewGroup)findViewById(R.id.botuni);
			
			// Only direct children of R.id.botuni that are Buttons get this listener; buttons
			// nested deeper or placed elsewhere in the layout do not react.
			for(int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof Button)
					child.setOnClickListener(this);
	        }
	 }
	 
	 
	 @SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Request code 1 ties the chosen CSV file to the import branch of onActivityResult; the
		// "sufix" extra limits the picker to csv files.
		if (v.getId() == R.id.buttonImportCsv) {
			Intent intent = new Intent(this, FilePickerActivity.class);
			intent.putExtra("sufix", new String[] { "csv" });
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.buttonRacunIzXmlLoga) {
			openXmlLogPicker();
		} else if (v.getId() == R.id.buttonTest1) {
			Racuni r = new Racuni();
			// VALUTA2 is NOT NULL, so it gets the empty value that Common.saveRacun gives it too
			r.setValuta2("");
			mDaoSession.getRacuniDao().insert(r);

		} else if (v.getId() == R.id.buttonTest2) {
			 UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			 // The PendingIntent and the filter use the same action string, so the permission
			 // answer reaches usbPermissionReceiver. Explicit, so only this app receives it; mutable,
			 // because the USB service adds the device and the grant to it.
			 PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
			    
			 IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
			 // From API 33 the receiver is registered as not exported, so only broadcasts from
			 // this app reach it; older versions use the two-argument form.
			 if (Build.VERSION.SDK_INT >= 33) {
				 registerReceiver(usbPermissionReceiver, filter, RECEIVER_NOT_EXPORTED);
			 } else {
				 registerReceiver(usbPermissionReceiver, filter);
			 }
				    
			 HashMap<String, UsbDevice> deviceList = ((UsbManager) getSystemService(USB_SERVICE)).getDeviceList();
			 UsbDevice device = null;
			 // The first device whose class is USB_CLASS_PER_INTERFACE is taken as the printer;
			 // devices are logged until that match is found.
			 for (UsbDevice r : deviceList.values()){
				  Log.i("FiskalPhone", "Usb name=" + r.getDeviceName() + " class=" + r.getDeviceClass());
				  if (r.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
					device = r;
					break;
				}
			 }
			    
			 if (device != null) {
				// The permission answer arrives later in usbPermissionReceiver; the toast only
				// reports that a candidate device was found, not that access was granted.
				manager.requestPermission(device, mPermissionIntent);
				  	
				Toast.makeText(this, "printer na\u0111en", Toast.LENGTH_LONG).show();
			 } else {
					Toast.makeText(this, "nema printera", Toast.LENGTH_LONG).show();
			 }
		}  else if (v.getId() == R.id.buttonTest3) {
			try {
				// exportiraj sve artikle u txt datoteke ppitems.txt i Itemdisc.txt
		        SyncSynesis s = new SyncSynesis(mDaoSession);
		        
		        // Both exports go to the root of external storage and differ only in the boolean
		        // passed to writeArticles.
		        File f = new File(Environment.getExternalStorageDirectory(), "ppitems.txt");
		        s.writeArticles(new FileOutputStream(f), true);
		        
		        f = new File(Environment.getExternalStorageDirectory(), "Itemdisc.txt");
		        s.writeArticles(new FileOutputStream(f), false);
			} catch (IOException e) {
				Common.showError(this, e);
			}

			
		} else if (v.getId() == R.id.buttonTest4) {
			// Dialog request code 20 is matched in onTextConfirmed, which parses the answer as the
			// day count for generateTestData.
			EditTextDialogFragment.newInstance("Title", "Koliko dana unatrag?", 20).show(getSupportFragmentManager(), "koliko");
		} else if (v.getId() == R.id.buttonDefiskaliziraj) {
			defiskalize();
		} else if (v.getId() == R.id.buttonCopyDb) {
			// The copy runs off the main thread; failures are only printed, so the user gets no
			// message either way.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						File currentDB = new File(mDaoSession.getDatabase().getPath());
						String dbname = new File(mDaoSession.getDatabase().getPath()).getName();
				 
						// The backup keeps the database file's own name in the external storage
						// root, replacing an earlier copy of that name.
						File backupDB = new File(Environment.getExternalStorageDirectory().getPath(), dbname);
				 
						FileInputStream fis = new FileInputStream(currentDB);
						FileOutputStream fos = new FileOutputStream(backupDB);
						FileChannel src = fis.getChannel();
						FileChannel dst = fos.getChannel();
						// transferFrom copies src.size() bytes from position 0, that is the whole
						// file as it is at this moment.
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
						fis.close();
						fos.close();
				 
				    } catch (Exception e) {
				 
				    	e.printStackTrace();
				 
				    }
				}
			}).start();
		}
	 }
	 
	    /**
	     * Request code 21 sends the chosen Drive file id to importXmlReceipt; hidden files are
	     * shown and the list is limited to the three XML and text MIME types.
	     */
	    private void openXmlLogPicker() {
	        Intent chooserIntent = new Intent(this, DriveFilePickerActivity.class);
	        chooserIntent.putExtra("showHidden", true);
	        chooserIntent.putExtra("mimetypes", new String[] { "text/xml", "application/xml", "text/plain" });
	        chooserIntent.putExtra("activitytitle", "Odaberi jedan XML log ra\u010dun");
	        startActivityForResult(chooserIntent, 21);
	    }

	    
	    /**
	     * Marks a random subset of all receipts as not fiscalized and saves each one at once;
	     * Math.random() exceeds 0.8 about one time in five, so 50 receipts leave roughly 10
	     * unfiscalized.
	     */
	    private void defiskalize() {
	    	Racuni r;
	    	List<Racuni> racuni = mDaoSession.getRacuniDao().loadAll();
	    	for (Iterator iterator = racuni.iterator(); iterator.hasNext();) {
				r = (Racuni) iterator.next();
				if (Math.random() > 0.8) {
					r.setFiskaliziran(false);
					r.update();
				}

			}
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        switch (requestCode) {
	            case 1:
	            	// The import runs in one database transaction, so an exception on any CSV line
	            	// is wrapped in DaoException, rolls back every article inserted before it, and
	            	// is shown by Common.showError.
	            	if (resultCode == Activity.RESULT_OK) {
	            		final String fileName = data.getStringExtra("chosenFile");
					
	            		try {
							mDaoSession.runInTx(new Runnable() {
							    @Override
							    public void run() {
							    	try {
							    		importItemsCsv(fileName);
							    	} catch (Exception ex) {
							    		throw new DaoException(ex);
							    	}
							    }
							});
						} catch (Exception e) {
							Common.showError(this, e);
						}

	            	}
	            	break;
	            	
				case 2:
	            	// Diagnostic only: shows the result code and chosen file, or "nije odabran ID"
	            	// when there is no intent or no extras.
	            	Toast.makeText(this, "Result code:" + resultCode + " ID=" + (data == null ? "nije odabran ID" : (data.getExtras() == null ? "nije odabran ID" : data.getExtras().getString("chosenFile"))), Toast.LENGTH_SHORT).show();
	            	break;
					
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 15:
					// For these request codes the file id is read on success but nothing is done
					// with it.
					if (resultCode == Activity.RESULT_OK)
					{
						data.getStringExtra("fileid");
					}
					break;
					
				case 16:
					// 16 is the certificate wizard started by onDaNeOdgovor after the wipe; only a
					// successful wizard goes on to quick setup.
					if (resultCode == Activity.RESULT_OK)
						startActivity(new Intent(this, QuickSetupActivity.class));
					break;

	    		case 17:
					// Reports how many extras came back, counting 0 when there is no intent or no
					// extras.
					Toast.makeText(this, "Pair resultCode " + resultCode + " extra size " + (data == null ? 0 : (data.getExtras() == null ? 0 : data.getExtras().size())), Toast.LENGTH_SHORT).show();
					break ;
	            	
	            case 21:
	                if (resultCode == Activity.RESULT_OK) {
	                	data.getStringExtra("title");
	                	// The Drive file id chosen in openXmlLogPicker; a null or empty id is
	                	// rejected inside importXmlReceipt.
	                	String fileId = data.getStringExtra("fileid");
	                	
	                     importXmlReceipt(fileId);
	                }

	            case 19:
	                if (resultCode == Activity.RESULT_OK) {
	                	data.getStringExtra("chosenFile");
	                }
	            	break;
	        }

	   
	    }
	    
	    private void importXmlReceipt(final String fileId) {
	    	// The Handler is created here on the main thread, so the toasts posted from the
	    	// background thread below run on the UI thread.
	    	final Handler h = new Handler();
	    	Thread backgroundThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (fileId == null || fileId.length() == 0)
							throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errDatoteka_nije_odabrana_));

						// Builds an OAuth credential from the app's auth service and a Drive
						// client, then streams the file's content.
						Credential cred = LoginAppAuthActivity.buildCredential(TestActivity.this, authService);
						Drive service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
								cred).build();
						InputStream fis = service.files().get(fileId).executeMediaAsInputStream();
						
						ElementRacun racun;
						// The stream is closed even when Simple XML parsing fails; the parse error
						// then reaches the outer catch and is shown as a toast.
						try {
							racun = new Persister().read(ElementRacun.class, fis);
						} finally {
							fis.close();
						}
						
						Long idOperateri = racun.getOperater().getId();
						
						NarudzbeDao no = mDaoSession.getNarudzbeDao();
						NarudzbeHdr hdr = new NarudzbeHdr();
						// Table number 12345 marks the orders that belong to this import; they are
						// grouped under a fresh header for the receipt's operator.
						Integer brStola = 12345;
						hdr.setBrojStola(brStola);
						hdr.setIdOperateri(idOperateri);
						mDaoSession.getNarudzbeHdrDao().insert(hdr);
						
				        // Orders left at table 12345 by an earlier import are removed first, so
				        // the query passed to saveRacun below sees only this receipt's items.
				        mDaoSession.getNarudzbeDao().deleteInTx(
						mDaoSession.getNarudzbeDao()
						    .queryBuilder()
						    .where(NarudzbeDao.Properties.BrojStola.eq(brStola))
						    .list());
						
						// i numbers the order lines from 1 in the order the XML lists the items.
						long i = 1;
						for (Iterator iterator = racun.getStavke().iterator(); iterator.hasNext();) {
							ElementStavka stavka = (ElementStavka) iterator.next();

							// An article must match both the item's name and its price cast to
							// long; zero or several matches stop the import with an exception.
							List<Artikli> arts = mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq(stavka.getArtikl().getNaziv()), ArtikliDao.Properties.Cijena.eq((long)stavka.getArtikl().getCijena())).list();
							
							if (arts.size() != 1) {
								throw new IllegalStateException("n emogu prona\u0107i jedan artikl u bazi " + stavka.getArtikl().getNaziv());
							}
							
							// narudzbe samo snimi
							Narudzbe N = new Narudzbe(null, stavka.getKolicina().longValue(), stavka.getCijena().longValue(), brStola, i++, null, true, idOperateri, arts.get(0).getId(), arts.get(0).getPorezneGrupe().getId(), stavka.getPopust().floatValue(), hdr.getId());
							no.insert(N);
						}
						
						// saveRacun builds a retail receipt from the table's orders, the XML
						// operator and payment method, the partner (null when absent), the
						// discount, the payment delay (0 when absent), the NPU mark and the storno
						// flag.
						Racuni r = Common.saveRacun(TestActivity.this, ((FiskalApplicationBase)getApplication()).getCertificate(), mDaoSession, 
								mDaoSession.getNarudzbeDao()
							    .queryBuilder()
							    .where(NarudzbeDao.Properties.BrojStola.eq(brStola))
							    .list(), 
							    idOperateri, /* ovo je id osobe*/
							    
								racun.getNacin_placanja().getId(), 
								new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(racun.getDatum_vrijeme()), 
								racun.getPartner() == null ? null : racun.getPartner().getId(),
										racun.getPopust().floatValue(), racun.getOdgoda_placanja() == null ? 0 : racun.getOdgoda_placanja().intValue(), racun.getOzn_npu(), racun.getStorniran(), 
										Common.FormatRacuna.Maloprodajni, null /* može null biti*/, null, Boolean.FALSE);
						
						// Values from the XML then replace what saveRacun produced, so the stored
						// receipt keeps the logged protective code, UUID, numbering marks and VAT
						// and R1 flags, and is marked fiscalized.
						r.setZastitniKod(racun.getZki());
						r.setUuid(racun.getUuid());
						r.setOznakaRacuna(racun.getOzn_racuna());
						r.setOznakaPP(racun.getOzn_pp());
											
					    // The NPU mark is used as a numeric primary key; text that is not a number
					    // throws NumberFormatException and the import fails.
					    r.setNpu((Npu)mDaoSession.getNpuDao().load(Long.parseLong(racun.getOzn_npu())));
					    r.setPdvJeUsustavu(racun.getU_sustavu_pdv());
					    r.setR1r2(racun.getR1_r2());
					    r.setFiskaliziran(true);
					    r.setNapomena2("ra\u010dun je kreiran iz XML");
					    
					    mDaoSession.getRacuniDao().update(r);
					    
					    h.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TestActivity.this, "Uspjeh!!!", Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception e) {
						// Every failure ends here, including a timestamp that does not match the
						// yyyy-MM-dd'T'HH:mm:ssZ pattern and the FiskalException for a missing
						// file id, and is shown as a short toast with its message.
						Log.w("FiskalPhone", e.getMessage());

						h.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TestActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
	    	backgroundThread.start();
	    }
	    
	    private void importItemsCsv(String fileName) throws IOException, ParseException {
            String[] nextLine;
            // The file is read as UTF-8 with ';' as separator; each row holds name, price and tax
            // group id.
            InputStreamReader fileReader = new InputStreamReader(new FileInputStream(fileName), "UTF-8"); 
            CSVReader reader = new CSVReader(fileReader, ';') ;
            
        	ArtikliDao adao = mDaoSession.getArtikliDao();
       	
            // The number format follows the device's default locale: in a comma-decimal locale
            // "12,50" parses to 12.5, and 12.5 * 100 rounds to a stored price of 1250.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            
            
            int line=1;
            while ((nextLine = reader.readNext()) != null) {
            	try {
		            String naziv = nextLine[0];
		            long cijena = Math.round(numberFormat.parse(nextLine[1]).floatValue() * 100);
		            // The tax group id is parsed the same way; longValue drops any fraction, so
		            // "3,7" in a comma-decimal locale gives 3.
		            long taxId = numberFormat.parse(nextLine[2]).longValue();
		            
		            Artikli artikl = new Artikli();
		            artikl.setNazivAndUpper(naziv);
		            artikl.setCijena(cijena);
		            artikl.setIdPorezneGrupe(taxId);
		            artikl.setDeleted(false);
		            
	            	adao.insert(artikl);
		            
		            // line counts only the rows inserted so far, so in the error message it is the
		            // 1-based number of the failing row.
		            line++;
            	} catch (ParseException pre) {
            		// Rewraps the parse error with the file name and row; a row with fewer than
            		// three fields throws ArrayIndexOutOfBoundsException instead, which this catch
            		// does not handle.
            		throw new ParseException("CSV file " + fileName + ", line " + line + ", " + pre.getMessage(), pre.getErrorOffset());
            	}
            	
            }
            
            reader.close();
	    }
	    
	    /**
	     * Replaces all receipts, with their items, taxes, PNP rows and Z records, by random
	     * receipts over the given number of past days, closing the register after each day. It
	     * needs at least one article to create anything, plus at least one operator and one
	     * payment method, because indexes are drawn from those lists. onTextConfirmed runs it on a
	     * background thread.
	     */
	    void generateTestData(int brojDanaUnatrag) {
	    	
	    	DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
	    	DateFormat ddf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
	    	
	    	Narudzbe n;
	    	
	    	// Child tables are emptied before the receipts table itself.
	    	mDaoSession.getRacuniStavkeDao().deleteAll();
	    	mDaoSession.getRacuniPoreziDao().deleteAll();
	    	mDaoSession.getRacuniPnpDao().deleteAll();
	    	mDaoSession.getZDao().deleteAll();
	    	mDaoSession.getRacuniDao().deleteAll();
	    	
	    	List<Artikli> articles = mDaoSession.getArtikliDao().loadAll();
	    	List<NaciniPlacanja> taxes = mDaoSession.getNaciniPlacanjaDao().loadAll();
	    	List<Operateri> operateri = mDaoSession.getOperateriDao().loadAll();
	    	
	    	final List<Narudzbe> orders = new ArrayList<Narudzbe>();
	    	
	    	if (articles.size() > 0) {
	    	
	            Calendar dt = Calendar.getInstance();

	    		// The calendar starts at today minus (days + 2) and moves forward one day before
	    		// each use, so with 5 days the receipts fall on today-6 through today-2.
	    		dt.add(Calendar.DAY_OF_MONTH, - (brojDanaUnatrag + 2));

	    		Npu npu;
	    		
	    		List<Npu> npus = mDaoSession.getNpuDao().loadAll(); // uvijek dohvatio postojece 
	    		
	        	for (int j = 0; j < brojDanaUnatrag; j++) {
	            	
	            	
	                dt.add(Calendar.DAY_OF_MONTH, 1);
	                
	                Log.d("FiskalPhone", df.format(dt.getTimeInMillis()) + " generirano ra\u010duna " + j);
	                
	                // 30 to 39 receipts per day, since 10 * Math.random() truncates to 0..9.
	                int numRacun = 30 + (int) (10 * Math.random());
	                
	                for (int i = 0; i < numRacun; i++) {
	                	// random broj za operatera i način plaćanja
	                	int idxOper = (int)(Math.random() * operateri.size());
	                	int idxTax = (int)(Math.random() * taxes.size());
	                		
	                	// Each receipt gets its own header holding the random operator, a percent
	                	// discount of 0 and a payment term of 0.
	                	NarudzbeHdr h = new NarudzbeHdr();
	                	
	                	h.setIdOperateri(operateri.get(idxOper).getId());
	                	h.setPopustPosto(0.0);
	                	h.setRokPlacanja(0);
	                	mDaoSession.getNarudzbeHdrDao().insert(h);
	                	
	            		// 1 to 10 order lines per receipt, each a random article with quantity 1
	            		// to 3.
	            		int k = 1 + (int) (10 * Math.random());
	            		
	                	for (int m = 0; m < k; m++) {
	                		int idx = (int)(Math.random() * articles.size());
	
	                    	int quantity = 1 + (int) (3 * Math.random());

	                		n = new Narudzbe();
	                		
	                		final Artikli artikli = articles.get(idx);
	                		
	                		n.setArtikli(artikli);
	                		
	                		n.setBrojStola(0);
	                		
	                		// Price and tax group are copied from the article when the order line
	                		// is created.
	                		n.setCijena(artikli.getCijena());
	                		n.setIdPorezneGrupe(artikli.getIdPorezneGrupe());
	                		
	                		// kolicinu prebacujem u int64, mnozim interno s 100 i dijelimon onda kad ispisujem
	                		n.setKolicina(quantity * 100l);
	                		
	                		// Linking to the id that the header insert assigned is what lets
	                		// h.getOrderItems() find these lines later.
	                		n.setIdNarudzbeHdr(h.getId());
	                		mDaoSession.getNarudzbeDao().insert(n);
	                		
	                    	
	                		orders.add(n);
	                	}

	                	try{
		                	
		                	// makni HH:MM:SS i stavi random
		                	int sati = (int) (24 * Math.random()); 
		                  	int mins = (int) (60 * Math.random());
		                  	int secs = (int) (60 * Math.random());
	
		                	// Works on a copy so dt keeps its date while the time of day is
		                	// randomized.
		                	Calendar racunacDatum = (Calendar) dt.clone();
		                	racunacDatum.set(Calendar.HOUR, sati);
		                	racunacDatum.set(Calendar.MINUTE, mins);
		                	racunacDatum.set(Calendar.SECOND, secs);
		                	
		                	// The index may equal the current list size because a new Npu is
		                	// appended just below before the lookup, so it always falls inside the
		                	// list: with 2 stored NPUs the index is 0..2, and 2 picks the new
		                	// entry holding the mark from preferences.
		                	int idxNpu = (int)(Math.random()*(npus.size() + 1));
		                	
	                		npu = new Npu();
	                		npu.setOznakaNpu(mPrefs.getOznakaNpu());
	                		npus.add(npu);
		                	
		                	final String nazivNpu  = npus.get(idxNpu).getOznakaNpu();
		                	
		                	final int idxFinal = idxTax;
							mDaoSession.runInTx(new Runnable() {
							    @Override
							    public void run() {
							    	// The header is reloaded from the database before its order
							    	// items are read for the receipt.
							    	h.refresh();
							    	
							    	try {
							
										Common.saveRacun(TestActivity.this, 
												((FiskalApplicationBase)getApplication()).getCertificate(), 
											    mDaoSession,
												h.getOrderItems(), 
												
												h.getIdOperateri(), 
												taxes.get(idxFinal).getId(), 
												racunacDatum.getTime(), 
												h.getIdPartneri(), //partnerId, 
												
												h.getGlobalDiscount(),
												h.getRokPlacanja(),
												
												nazivNpu,
												false, //  boolean storno, 
												Common.FormatRacuna.Maloprodajni,
												null,
												
												null,
												Boolean.valueOf(h.isReverseCharge()));
										
										orders.clear();
							    	} catch (Exception ex) {
							    		// A failing receipt rolls back its transaction and is
							    		// logged below; the header and order lines were inserted
							    		// outside that transaction and stay, and generation goes
							    		// on with the next receipt.
							    		throw new DaoException(ex);
							    	}
							    }
							});
			                Log.v("FiskalPhone", ddf.format(racunacDatum.getTimeInMillis()));
	                	}
	                	catch(Exception ex) {
	                		Log.e("FiskalPhone", ex.getMessage());
	                	}

	                }
		            
	            	try {
						// Each generated day ends with closeRegister, after all of that day's
						// receipts.
						new ZakljucakBlagajne(mDaoSession).closeRegister();
					} catch (FiskalException e) {
						Common.showError(this, e);
					}
	        	}
	    	}
	        
	    }
	    
	    @Override
		public void onDaNeOdgovor(int pozivFragmenta, boolean jeLiDa) {
			if (jeLiDa) {
				// briši sve
				mDaoSession.getArtikliDao().deleteAll();
				mDaoSession.getGrupeDao().deleteAll();
				mDaoSession.getPorezneGrupeDao().deleteAll();
				mDaoSession.getNaciniPlacanjaDao().deleteAll();
				mDaoSession.getNarudzbeDao().deleteAll();
				mDaoSession.getRacuniDao().deleteAll();
				mDaoSession.getRacuniStavkeDao().deleteAll();
				mDaoSession.getRacuniPoreziDao().deleteAll();
				mDaoSession.getRacuniPnpDao().deleteAll();
				
				// tek onda wizard
				startActivityForResult(new Intent(this, WizardInstalacijaCertifikata.class), 16);
			}
			
		}
	    
	    
	    /**
	     * Handles the answer to the permission request made in onClick; the device comes from
	     * EXTRA_DEVICE, and a missing grant extra counts as denied.
	     */
	    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if ("com.android.example.USB_PERMISSION".equals(action)) {
	                    synchronized (this) {

	            	
	                        UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                        Toast.makeText(TestActivity.this, "USB received", Toast.LENGTH_LONG).show();

	                        
	                        if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                                 Log.d("FiskalPhone", "permission denied for device " + usbDevice);
	                        }
	                     }
	                 }
	         }
	  };



	@Override
	public void onTextConfirmed(int pozivFragmenta, String text) {
		// The text must be a whole number. It is parsed before the request code is checked; other
		// text is shown as an error and nothing is generated.
		final int brojDana;
		try {
			brojDana = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			Common.showError(this, e);
			return;
		}
		
		// 20 is the code given to the day-count dialog in onClick; generation runs on a new thread
		// because it inserts many rows.
		if (pozivFragmenta == 20) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					generateTestData(brojDana);
				}
			}).start();
			
		}
		
	}



	@Override
	public void onTextCancelled(int pozivFragmenta) {
	}
		
	/**
	 * Static handler for print-job messages: it takes the message object as a JobsResponse and
	 * reports the message handled by returning true.
	 */
	static Handler jobsHandler =	new Handler(new Handler.Callback() {					
			@Override
			public boolean handleMessage(Message msg) {
				JobsResponse r = (JobsResponse)msg.obj;

				return true;
			}
		});
	
	/**
	 * Handles two message codes: 1 shows a done toast and -1 shows the Exception in obj as an
	 * error; returning false lets Handler.handleMessage run as well.
	 */
	final Handler resultHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Toast.makeText(TestActivity.this, "Gotovo!", Toast.LENGTH_LONG).show();
						break;
						
					case -1:
						Common.showError(TestActivity.this, (Exception)msg.obj);
						break;
						
				}				
				return false;
			}
		});

}
