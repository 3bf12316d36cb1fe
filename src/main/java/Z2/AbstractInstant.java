package Z2;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.MutableDateTime;
import org.joda.time.ReadableInstant;

import org.joda.time.field.FieldUtils;

import org.joda.time.format.ISODateTimeFormat;

import org.joda.convert.ToString;

public abstract class AbstractInstant implements ReadableInstant {

    protected AbstractInstant() {
        super();
    }

    /**
     * Compares the millis only. Chronology is ignored here, so this can return 0 where equals
     * returns false.
     */
    public int compareTo(ReadableInstant readableInstant) {
        if (this == readableInstant) {
            return 0;
        }
        long otherMillis = readableInstant.getMillis();
        long thisMillis = getMillis();
        if (thisMillis == otherMillis) {
            return 0;
        }
        if (thisMillis < otherMillis) {
            return -1;
        }
        return 1;
    }

    public boolean isAfterNow() {
        return isAfter(org.joda.time.DateTimeUtils.currentTimeMillis());
    }

    /**
     * Strict comparison: equal millis make both isAfter and isBefore return false.
     */
    public boolean isAfter(long millisInstant) {
        return getMillis() > millisInstant;
    }

    @Override
    public boolean isBefore(ReadableInstant instant) {
        return isBefore(org.joda.time.DateTimeUtils.getInstantMillis(instant));
    }

    public boolean isBefore(long millisInstant) {
        return getMillis() < millisInstant;
    }

    /**
     * Compares this object with the specified object for equality based on
     * the millisecond instant and the chronology.
     */
    @Override
    public boolean equals(Object readableInstant) {
        if (this == readableInstant) {
            return true;
        }
        if (readableInstant instanceof ReadableInstant == false) {
            return false;
        }
        ReadableInstant other = (ReadableInstant) readableInstant;
        return (getMillis() == other.getMillis() &&
                FieldUtils.equals(getChronology(), other.getChronology()));
    }

    @Override
    public int hashCode() {
        // XOR of the upper and lower 32 bits folds the long into an int, e.g. (1L<<32)|5 gives 1^5
        // = 4. The chronology hash is added because equals compares chronology too.
        return ((int) (getMillis() ^ (getMillis() >>> 32))) + getChronology().hashCode();
    }

    @Override
    public Instant toInstant() {
        return new Instant(getMillis());
    }

    public org.joda.time.DateTime toDateTime() {
        return new org.joda.time.DateTime(getMillis(), getZone());
    }

    public MutableDateTime toMutableDateTime() {
        return new MutableDateTime(getMillis(), getZone());
    }

    @ToString
    public String toString() {
        return ISODateTimeFormat.dateTime().print(this);
    }

    /**
     * Get the time zone.
     *
     * @return the time zone
     */
    public DateTimeZone getZone() {
        return getChronology().getZone();
    }

}
