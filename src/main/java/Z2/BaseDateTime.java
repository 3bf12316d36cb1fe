/*
 * Holds a date-time as a millisecond instant plus a chronology in two volatile fields, which the
 * getters expose to the calendar logic inherited from AbstractDateTime. Every constructor sets the
 * chronology first through checkChronology, then sets the millis through checkInstant with that
 * chronology, then calls checkLimits. Both check methods are protected hooks. setMillis and
 * setChronology let subclasses change state later, and they don't call checkLimits.
 */
package Z2;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;

import org.joda.time.chrono.ISOChronology;

import org.joda.time.convert.ConverterManager;
import org.joda.time.convert.InstantConverter;

import java.io.Serializable;

public abstract class BaseDateTime
        extends AbstractDateTime
        implements ReadableDateTime, Serializable {


    private volatile long iMillis;


    private volatile Chronology iChronology;

    /**
     * Uses the current time from DateTimeUtils and the ISO chronology in the default zone.
     */
    public BaseDateTime() {
        this(DateTimeUtils.currentTimeMillis(), ISOChronology.getInstance());
    }

    public BaseDateTime(long instant) {
        this(instant, ISOChronology.getInstance());
    }

    public BaseDateTime(long instant, DateTimeZone zone) {
        this(instant, ISOChronology.getInstance(zone));
    }

    public BaseDateTime(long instant, Chronology chronology) {
        super();
        iChronology = checkChronology(chronology);
        iMillis = checkInstant(instant, iChronology);
        checkLimits();
    }


    /**
     * The converter is chosen by the runtime type of instant; the chronology it returns may differ
     * from the one passed in, yet the millis are computed with the passed chronology.
     */
    public BaseDateTime(Object instant, Chronology chronology) {
        super();
        InstantConverter converter = ConverterManager.getInstance().getInstantConverter(instant);
        iChronology = checkChronology(converter.getChronology(instant, chronology));
        iMillis = checkInstant(converter.getInstantMillis(instant, chronology), iChronology);
        checkLimits();
    }

    public BaseDateTime(int year, int monthOfYear, int dayOfMonth,
                        int hourOfDay, int minuteOfHour,
                        int secondOfMinute, int millisOfSecond,
                        Chronology chronology) {
        super();
        iChronology = checkChronology(chronology);
        // The chronology validates field ranges while building the millis, e.g. month 13 makes
        // getDateTimeMillis throw.
        long instant = iChronology.getDateTimeMillis(year, monthOfYear, dayOfMonth,
                hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond);
        iMillis = checkInstant(instant, iChronology);
        checkLimits();
    }

    /**
     * This must run after both fields are set. At exactly Long.MIN_VALUE or Long.MAX_VALUE the
     * chronology is replaced with iChronology.withUTC().
     */
    private void checkLimits() {
        if (iMillis == Long.MIN_VALUE || iMillis == Long.MAX_VALUE) {
            iChronology = iChronology.withUTC();
        }
    }

    /**
     * DateTimeUtils.getChronology turns null into the ISO chronology in the default zone;
     * subclasses can override this to restrict chronologies.
     */
    protected Chronology checkChronology(Chronology chrono) {
        return DateTimeUtils.getChronology(chrono);
    }

    protected long checkInstant(long instant, Chronology chrono) {
        return instant;
    }

    protected void setChronology(Chronology chronology) {
        iChronology = checkChronology(chronology);
    }

    protected void setMillis(long instant) {
        iMillis = checkInstant(instant, iChronology);
    }

    @Override
    public long getMillis() {
        return iMillis;
    }

    @Override
    public Chronology getChronology() {
        return iChronology;
    }

}
