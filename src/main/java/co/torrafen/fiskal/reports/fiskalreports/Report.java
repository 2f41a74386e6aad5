/*
 * Abstract report whose createLines lays out an optional title, then the header from buildHeader,
 * the subclass's dataLines, and the footer from buildFooter stamped with the current time; a null
 * result from any of these is skipped.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.util.LinkedList;
import java.util.List;

abstract public class Report extends ReportBase{
    public Report( Resources resources, FiskalPreferences preferences, String title ) {
        super(resources, preferences, title);
    }

    @Override
    public List<ReportLineBase> createLines() {

        List<ReportLineBase> retval = new LinkedList<ReportLineBase>();

        // An empty title is left out; otherwise the title takes its own length as width.
        if(!TextUtils.isEmpty(title)){
            retval.add(new ReportDataLine(
                    new ReportLineItem(title, title.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.h2)));
        }

        // The header receives the key_pdv_je_u_sustavu preference, defaulting to false.
        List<ReportLineBase> tmp=buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));

        if (tmp!=null)  retval.addAll(tmp);

        List<ReportDataLine> data=dataLines();
        if(data!=null) retval.addAll(data);

        tmp=buildFooter( System.currentTimeMillis());
        if (tmp!=null) retval.addAll(tmp);

        return retval;

    }

    /**
     * Subclasses return the body rows; returning null adds nothing.
     */
    abstract public List<ReportDataLine> dataLines();

}
