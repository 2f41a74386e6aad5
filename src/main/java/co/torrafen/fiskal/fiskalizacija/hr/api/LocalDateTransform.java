/*
 * Converts Joda LocalDate to and from BaseXml.DATE_PATTERN text; CisRestClient registers it for
 * Simple XML, so reply dates parse in the format requests are written with.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.simpleframework.xml.transform.Transform;

public class LocalDateTransform implements Transform<LocalDate> {

    @Override
    public LocalDate read(String source) throws Exception {
        return LocalDate.parse(source, DateTimeFormat.forPattern(BaseXml.DATE_PATTERN));
    }

    @Override
    public String write(LocalDate value) throws Exception {
        return value.toString(BaseXml.DATE_PATTERN);
    }
}
