/*
 * Derives calendar fields for an instant: each getter asks the chronology from getChronology for a
 * field and reads it at getMillis, so subclasses supply just those two values.
 */
package Z2;

import org.joda.time.ReadableDateTime;

import org.joda.convert.ToString;

public abstract class AbstractDateTime extends AbstractInstant implements ReadableDateTime {

    protected AbstractDateTime() {
        super();
    }

    public int getDayOfMonth() {
        return getChronology().dayOfMonth().get(getMillis());
    }

    public int getMonthOfYear() {
        return getChronology().monthOfYear().get(getMillis());
    }

    public int getWeekOfWeekyear() {
        return getChronology().weekOfWeekyear().get(getMillis());
    }

    public int getYear() {
        return getChronology().year().get(getMillis());
    }

    @Override
    @ToString
    public String toString() {
        // Output comes from the inherited ISO-format printing; the annotation marks this method as
        // the string form for joda-convert.
        return super.toString();
    }

}
