package Z2;

import Y2.a_2;
import Y2.f_2;
import Y2.n_2;

import app.chrono.u_2;

import b3.g_2;

import java.io.Serializable;

public abstract class BaseDateTime
        extends AbstractDateTime
        implements n_2, Serializable {


    /**
     * volatile makes each write visible to other threads. The millis and the chronology are still
     * updated separately, not as one atomic pair.
     */
    private volatile long iMillis;


    private volatile a_2 iChronology;

    public BaseDateTime() {
        this(Y2.e_2.b(), u_2.T());
    }

    public BaseDateTime(long instant) {
        this(instant, u_2.T());
    }

    public BaseDateTime(long instant, f_2 zone) {
        this(instant, u_2.U(zone));
    }

    public BaseDateTime(long instant, a_2 chronology) {
        super();
        // The chronology is set first because checkInstant receives it.
        iChronology = checkChronology(chronology);
        iMillis = checkInstant(instant, iChronology);
        checkLimits();
    }


    public BaseDateTime(Object instant, a_2 chronology) {
        super();
        // The converter is chosen by the instant's runtime type and supplies both the chronology
        // and the millis.
        g_2 converter = b3.d_2.a().b(instant);
        iChronology = checkChronology(converter.c(instant, chronology));
        iMillis = checkInstant(converter.a(instant, chronology), iChronology);
        checkLimits();
    }

    public BaseDateTime(int year, int monthOfYear, int dayOfMonth,
                        int hourOfDay, int minuteOfHour,
                        int secondOfMinute, int millisOfSecond,
                        a_2 chronology) {
        super();
        iChronology = checkChronology(chronology);
        long instant = iChronology.l(year, monthOfYear, dayOfMonth,
                hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond);
        iMillis = checkInstant(instant, iChronology);
        checkLimits();
    }

    /**
     * This must run after both fields are set. At exactly Long.MIN_VALUE or Long.MAX_VALUE the
     * chronology is replaced with iChronology.J().
     */
    private void checkLimits() {
        if (iMillis == Long.MIN_VALUE || iMillis == Long.MAX_VALUE) {
            iChronology = iChronology.J();
        }
    }

    protected a_2 checkChronology(a_2 chrono) {
        return Y2.e_2.c(chrono);
    }

    /**
     * Returns the instant unchanged. Subclasses may override this to validate or adjust it.
     */
    protected long checkInstant(long instant, a_2 chrono) {
        return instant;
    }

    protected void setChronology(a_2 chronology) {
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
    public a_2 getChronology() {
        return iChronology;
    }

}
