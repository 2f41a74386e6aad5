/*
 * Converts Joda LocalDateTime to and from BaseXml.DATETIME_PATTERN text for Simple XML;
 * CisRestClient registers it, so parsed replies use the same format as hand-written requests.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.simpleframework.xml.transform.Transform;

public class LocalDateTimeTransform implements Transform<LocalDateTime> {

    @Override
    public LocalDateTime read(String source) throws Exception {
        return LocalDateTime.parse(source, DateTimeFormat.forPattern(BaseXml.DATETIME_PATTERN));
    }

    @Override
    public String write(LocalDateTime value) throws Exception {
        return value.toString(BaseXml.DATETIME_PATTERN);
    }
}
