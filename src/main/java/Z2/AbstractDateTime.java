package Z2;

import Y2.n_2;

import org.joda.convert.ToString;

/**
 * Each int accessor reads a chronology field at getMillis(), so the results depend on both.
 */
public abstract class AbstractDateTime extends AbstractInstant implements n_2 {

    protected AbstractDateTime() {
        super();
    }

    public int A() {
        return getChronology().e().c(getMillis());
    }

    public int B() {
        return getChronology().y().c(getMillis());
    }

    public int C() {
        return getChronology().G().c(getMillis());
    }

    public int D() {
        return getChronology().L().c(getMillis());
    }

    @Override
    @ToString
    public String toString() {
        return super.toString();
    }

}
