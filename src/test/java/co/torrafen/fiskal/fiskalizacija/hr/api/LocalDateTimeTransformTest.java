/*
 * Checks that the transform writes a date-time as day.month.year, the letter T, then
 * hour:minute:second, and reads that same text back into an equal value.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import static org.junit.Assert.assertEquals;

import org.joda.time.LocalDateTime;
import org.junit.Test;

public class LocalDateTimeTransformTest {

    @Test
    public void cisDateTimeIsWrittenAndReadInOnePattern() throws Exception {
        LocalDateTimeTransform transform = new LocalDateTimeTransform();
        LocalDateTime time = new LocalDateTime(2015, 3, 5, 14, 30, 7);
        assertEquals("05.03.2015T14:30:07", transform.write(time));
        assertEquals(time, transform.read("05.03.2015T14:30:07"));
    }
}
