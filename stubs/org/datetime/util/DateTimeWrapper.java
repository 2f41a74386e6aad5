// Stand-in for the unserved date helper org.datetime.util.DateTimeWrapper (called members only), handing on to Joda-Time.
package org.datetime.util;

import org.joda.time.DateTime;

import java.util.Date;

public class DateTimeWrapper {

    private final DateTime dateTime;

    public DateTimeWrapper(long millis) {
        this(new DateTime(millis));
    }

    private DateTimeWrapper(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DateTimeWrapper atStartOfDay() {
        return new DateTimeWrapper(dateTime.withTimeAtStartOfDay());
    }

    public DateTimeWrapper atEndOfDay() {
        return new DateTimeWrapper(dateTime.millisOfDay().withMaximumValue());
    }

    public DateTimeWrapper atStartOfMonth() {
        return new DateTimeWrapper(dateTime.dayOfMonth().withMinimumValue());
    }

    public Date toDate() {
        return dateTime.toDate();
    }
}
