/*
 * Closes the cash register by working out which receipts a new Z report covers, saving that report
 * and linking those receipts to it. closeRegister takes the newest receipt as the end of the
 * range. It takes the first receipt after the last completed Z report as the start, or the
 * earliest receipt if there is no such report. saveClosingReport then stores the Z and, in one
 * transaction, assigns the receipts in that date range to it. When the stock-tracking preference
 * is on, it also lowers each sold article's stock.
 */
package co.torrafen.fiskal.reports;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.dao.ZDao;

import de.greenrobot.dao.DaoException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds only the DAO session, so a caller must supply an open session before calling
 * closeRegister.
 */
public class ZakljucakBlagajne {
	private DaoSession daoSession;

    public ZakljucakBlagajne(DaoSession _daoSession) {
		daoSession = _daoSession;
	}
    
    /**
     * If there are no receipts at all, all four bounds stay null and the report falls back to the
     * day's midnight for both dates.
     */
    public Z closeRegister() throws FiskalException  {
        final Z report;
        Date fromDate = null,toDate = null;
        Long fromReceiptId= null,toReceiptId = null;
                
        // prvo uzmite zadnji racun
        List<Racuni> r = daoSession.getRacuniDao().queryBuilder()
        		.orderDesc(RacuniDao.Properties.DatumVrijeme)
        		.limit(1)
                .list();
        // The newest receipt by date gives the end bound, whether or not it is already on an
        // earlier Z.
        if (r.size() > 0) {
        	toReceiptId = r.get(0).getId();
        	toDate = r.get(0).getDatumVrijeme();
        }

        // zatim poslednji zakljucak blagajne
        // pa prvi sljedeci za njim
        // i datume.
		List<Z> rz = daoSession.getZDao().queryBuilder()
				.where(ZDao.Properties.OdRacunId.isNotNull(), 
						ZDao.Properties.DoRacunId.isNotNull()
						)
		        .orderDesc(ZDao.Properties.Id)
		        .limit(1)
		        .list();
        // Only Z rows with both receipt ids set count here. Rows saved with null bounds are
        // skipped when finding the previous closing.
        if (rz.size() > 0) {
        	Z zakljucnaZadnjeg = rz.get(0);
        	// The next receipt is found by id greater than the previous Z's last id, but the
        	// earliest of those is picked by date.
        	List<Racuni> r2 = daoSession.getRacuniDao().queryBuilder()
    				.where(RacuniDao.Properties.Id.gt(zakljucnaZadnjeg.getDoRacunId()))
    		        .orderAsc(RacuniDao.Properties.DatumVrijeme)
    		        .limit(1)
    		        .list();

			// When no receipt follows the previous Z, the end bound set earlier is cleared, so the
			// new report gets empty receipt bounds and today's date.
			if (r2.size() > 0) {
				fromReceiptId = r2.get(0).getId();
				fromDate = r2.get(0).getDatumVrijeme();
			} else {
				// nema racuna nakon zadnjeg zakljucka
				toReceiptId = null;
				toDate = null;
			}

			// Veza na predscastni zakljucak blagajne moze postojati ali datum ne. 
			// Tada je datum prvog racuna koji nije
			// na prethodnom zakljucku.

		} else {
			// Nadjem prvi racun
			List<Racuni> r2 = daoSession.getRacuniDao().queryBuilder()
			        .orderAsc(RacuniDao.Properties.DatumVrijeme)
			        .limit(1)
			        .list();
			if (r2.size() > 0) {
				fromReceiptId = r2.get(0).getId();
				fromDate = r2.get(0).getDatumVrijeme();
			}
		}
        
        // Save the report to DB
    	report = saveClosingReport(fromDate, toDate, fromReceiptId, toReceiptId);
    	
	    return report;
    }

    /**
     * Builds and persists the Z row, then links receipts to it. DaoException from the transaction
     * is rethrown as FiskalException.
     */
    private Z saveClosingReport(Date fromDate, Date toDate, Long fromReceiptId, Long toReceiptId) throws FiskalException {
    	final Z report = new Z();

		// datum Z je dan zadnjeg racuna, inace danasnji datum.
		Calendar todayC = Calendar.getInstance();
		if (toDate != null)
			todayC.setTimeInMillis(toDate.getTime());
		else
			todayC.setTimeInMillis(System.currentTimeMillis());
		// Setting HOUR to 0 together with AM_PM AM gives midnight. For example, a last receipt at
		// 14:35:20 gives a ZaDatum of 00:00:00.000 that same day.
		todayC.set(Calendar.HOUR, 0);
		todayC.set(Calendar.MINUTE, 0);
		todayC.set(Calendar.SECOND, 0);
		todayC.set(Calendar.AM_PM, Calendar.AM);
		todayC.set(Calendar.MILLISECOND, 0);
		
		report.setZaDatum(todayC.getTime());
    	// A missing start or end falls back to that midnight. With no bounds at all, the receipt
    	// range below shrinks to that single instant.
    	report.setOdDatum(fromDate == null ? todayC.getTime() : fromDate);
    	report.setDoDatum(toDate == null ? todayC.getTime() : toDate);
    	report.setOdRacunId(fromReceiptId);
    	report.setDoRacunId(toReceiptId);
    	
		try {
			daoSession.runInTx(new Runnable() {

		        @Override
		        public void run() {
		        	
		            // The insert comes first because it gives the report the id that the receipts
		            // are then linked to.
		            daoSession.getZDao().insert(report);
		            
					// The range is inclusive at both ends and is chosen by date, not by the
					// receipt ids stored on the report.
					List<Racuni> rs = 
					daoSession.getRacuniDao().queryBuilder()
							.where(RacuniDao.Properties.DatumVrijeme.ge(report.getOdDatum()),
									RacuniDao.Properties.DatumVrijeme.le(report.getDoDatum()))
					        .listLazy();
		        	
		        	boolean zalihePrati = FiskalApplicationBase.getPreferences().getBoolean(R.string.key_zalihe_prati, false);
		           for (Racuni r : rs) {
		        	   
		        	   // Receipts already on another Z keep their link. Only those with IdZ 0 are
		        	   // moved to this report.
		        	   if (r.getIdZ() == 0) {
		        		   r.setIdZ(report.getId());
		        	   }
		        	   
		        	   // Stock is lowered for every receipt in the range, including ones already
		        	   // linked to an earlier Z.
		        	   if (zalihePrati) {
		        		   List<RacuniStavke> rss = r.getRacuniStavkeList();
		        		   for (RacuniStavke rx : rss) {
		        			   
		        			   Artikli artikl = rx.getArticle();
		        			   // Quantity is divided by 100.0, so a quantity of 250 lowers the
		        			   // stock by 2.5.
		        			   artikl.setPocetnoStanje(artikl.getPocetnoStanje() 
		        					   - (rx.getQuantity())/100.0);
		        			   	    			   
		        			   daoSession.getArtikliDao().update(artikl);
		        			   
		        		   }
		        	   }
		           }
		           
		           // All the receipts in the range are written back in one batch, whether or not
		           // their IdZ changed.
		           daoSession.getRacuniDao().updateInTx(rs);
		          
		        }
		    });  
			}catch (DaoException e) {
				throw new FiskalException(e);
			}
    	
		return report;
	}
}
