package Z2;

import Y2.f_2;
import Y2.k_2;
import Y2.m_2;
import Y2.p_2;

import c3.h_2;

import d3.j_2;

import org.joda.convert.ToString;

public abstract class AbstractInstant implements p_2 {

    protected AbstractInstant() {
        super();
    }

    /**
     * thisMillis holds the argument's millis and thisMillis2 this instant's. Chronology is ignored
     * here, so this can return 0 where equals returns false.
     */
    public int compareTo(p_2 readableInstant) {
        if (this == readableInstant) {
            return 0;
        }
        long thisMillis = readableInstant.getMillis();
        long thisMillis2 = getMillis();
        if (thisMillis2 == thisMillis) {
            return 0;
        }
        if (thisMillis2 < thisMillis) {
            return -1;
        }
        return 1;
    }

    public boolean isAfterNow() {
        return s(Y2.e_2.b());
    }

    /**
     * Strict comparison: equal millis make both s and y return false.
     */
    public boolean s(long millisInstant) {
        return getMillis() > millisInstant;
    }

    @Override
    public boolean isBefore(p_2 instant) {
        return y(Y2.e_2.g(instant));
    }

    public boolean y(long millisInstant) {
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
        if (readableInstant instanceof p_2 == false) {
            return false;
        }
        p_2 other = (p_2) readableInstant;
        return (getMillis() == other.getMillis() &&
                h_2.a(getChronology(), other.getChronology()));
    }

    @Override
    public int hashCode() {
        // XOR of the upper and lower 32 bits folds the long into an int, e.g. (1L<<32)|5 gives 1^5
        // = 4. The chronology hash is added because equals compares chronology too.
        return ((int) (getMillis() ^ (getMillis() >>> 32))) + getChronology().hashCode();
    }

    @Override
    public k_2 w() {
        return new k_2(getMillis());
    }

    public Y2.b_2 j() {
        return new Y2.b_2(getMillis(), getZone());
    }

    public m_2 z() {
        return new m_2(getMillis(), getZone());
    }

    @ToString
    public String toString() {
        return j_2.b().e(this);
    }

    /**
     * Get the time zone.
     *
     * @return the time zone
     */
    public f_2 getZone() {
        return getChronology().m();
    }

}
