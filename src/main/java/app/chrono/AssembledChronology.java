/*
 * Builds a Chronology from an optional base chronology plus overrides supplied by a subclass, and
 * caches the result in one transient field per unit or field. The constructor and readObject both
 * run setFields. setFields fills a Fields holder from the base's supported fields, lets the
 * subclass's assemble edit it, then copies each entry into the cache, taking BaseChronology's own
 * value for any entry left null. It also records in iBaseFlags which date and time groups are the
 * base's very instances, so the two getDateTimeMillis methods can hand work to the base. The final
 * accessors return the cached values, and the zone is the base's, or null without one.
 */
package app.chrono;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationField;
import org.joda.time.chrono.BaseChronology;

/**
 * Subclasses supply only assemble; every field accessor below is final, so the values chosen in
 * assemble cannot be changed by overriding an accessor.
 */
public abstract class AssembledChronology extends BaseChronology {

    /**
     * Chronology whose fields seed the holder before assemble runs. It may be null, in which case
     * nothing is copied, no flag bit is set and getZone returns null.
     */
    private final Chronology iBase;
    /**
     * Opaque value kept for subclasses through getParam; it is serialized along with iBase, so it
     * is available again when readObject reruns assemble.
     */
    private final Object iParam;
    /**
     * Bit set computed at the end of setFields from identity checks against the base. Being
     * transient, it reads as 0 after deserialization until readObject recomputes it.
     */
    private transient int iBaseFlags;

    /**
     * Transient, so these cached fields are left out of serialization; only iBase and iParam are
     * written, and readObject rebuilds the rest.
     */
    private transient DurationField iMillis;
    private transient DurationField iSeconds;
    private transient DurationField iMinutes;
    private transient DurationField iHours;
    private transient DurationField iHalfdays;
    private transient DurationField iDays;
    private transient DurationField iWeeks;
    private transient DurationField iWeekyears;
    private transient DurationField iMonths;
    private transient DurationField iYears;
    private transient DurationField iCenturies;
    private transient DurationField iEras;

    private transient DateTimeField iMillisOfSecond;
    private transient DateTimeField iMillisOfDay;
    private transient DateTimeField iSecondOfMinute;
    private transient DateTimeField iSecondOfDay;
    private transient DateTimeField iMinuteOfHour;
    private transient DateTimeField iMinuteOfDay;
    private transient DateTimeField iHourOfDay;
    private transient DateTimeField iClockhourOfDay;
    private transient DateTimeField iHourOfHalfday;
    private transient DateTimeField iClockhourOfHalfday;
    private transient DateTimeField iDayOfWeek;
    private transient DateTimeField iDayOfMonth;
    private transient DateTimeField iDayOfYear;

    private transient DateTimeField iWeekOfWeekyear;
    private transient DateTimeField iWeekyear;
    private transient DateTimeField iWeekyearOfCentury;
    private transient DateTimeField iMonthOfYear;
    private transient DateTimeField iYear;
    private transient DateTimeField iYearOfEra;
    private transient DateTimeField iYearOfCentury;
    private transient DateTimeField iCenturyOfEra;
    private transient DateTimeField iEra;

    private transient DateTimeField iHalfdayOfDay;

    /**
     * setFields runs inside this constructor, so assemble is called before any subclass field
     * initializer or constructor body has run; assemble should rely only on getBase, getParam and
     * the holder passed to it.
     */
    protected AssembledChronology(Chronology base, Object param) {
        super();
        iBase = base;
        iParam = param;
        setFields();
    }

    /**
     * Resolves every cached field. The order is fixed: the holder is filled from the base first,
     * so assemble sees the base's values and can overwrite or clear them; only after that are null
     * entries replaced with defaults.
     */
    private void setFields() {
        Fields f = new Fields();
        if (iBase != null) {
            // Only fields the base reports as supported are copied; unsupported ones stay null in
            // the holder.
            f.copyFieldsFrom(iBase);
        }
        // A null entry after this call means the BaseChronology default is used below, even if the
        // base had a supported field for it, so assemble can drop a base field by setting it to
        // null.
        assemble(f);
        DurationField duration;
        duration = f.millis;
        // Every unit and field below follows the same rule: a non-null holder entry wins,
        // otherwise super's implementation is used. super is required because this class's own
        // accessors are final and return these very fields, which are still unset at this point.
        // For example, with a base lacking weeks and an assemble that leaves f.weeks null, iWeeks
        // becomes super.weeks().
        if (duration == null) {
            duration = super.millis();
        } else {
            duration = f.millis;
        }

        iMillis = duration;
        duration = f.seconds;
        if (duration == null) {
            duration = super.seconds();
        } else {
            duration = f.seconds;
        }
        iSeconds = duration;
        duration = f.minutes;
        if (duration == null) {
            duration = super.minutes();
        } else {
            duration = f.minutes;
        }
        iMinutes = duration;
        duration = f.hours;
        if (duration == null) {
            duration = super.hours();
        } else {
            duration = f.hours;
        }
        iHours = duration;
        duration = f.halfdays;
        if (duration == null) {
            duration = super.halfdays();
        } else {
            duration = f.halfdays;
        }
        iHalfdays = duration;
        duration = f.days;
        if (duration == null) {
            duration = super.days();
        } else {
            duration = f.days;
        }
        iDays = duration;
        duration = f.weeks;
        if (duration == null) {
            duration = super.weeks();
        } else {
            duration = f.weeks;
        }
        iWeeks = duration;
        duration = f.months;
        if (duration == null) {
            duration = super.months();
        } else {
            duration = f.months;
        }
        iMonths = duration;
        duration = f.years;
        if (duration == null) {
            duration = super.years();
        } else {
            duration = f.years;
        }
        iYears = duration;
        duration = f.weekyears;
        if (duration == null) {
            duration = super.weekyears();
        } else {
            duration = f.weekyears;
        }
        iWeekyears = duration;
        duration = f.centuries;
        if (duration == null) {
            duration = super.centuries();
        } else {
            duration = f.centuries;
        }
        iCenturies = duration;
        duration = f.eras;
        if (duration == null) {
            duration = super.eras();
        } else {
            duration = f.eras;
        }
        iEras = duration;
        DateTimeField field;
        // Date-time fields use the same rule as the duration fields: holder entry if set, else
        // BaseChronology's value through super.
        field = f.millisOfSecond;
        if (field == null) {
            field = super.millisOfSecond();
        } else {
            field = f.millisOfSecond;
        }
        iMillisOfSecond = field;
        field = f.millisOfDay;
        if (field == null) {
            field = super.millisOfDay();
        } else {
            field = f.millisOfDay;
        }
        iMillisOfDay = field;
        field = f.secondOfMinute;
        if (field == null) {
            field = super.secondOfMinute();
        } else {
            field = f.secondOfMinute;
        }
        iSecondOfMinute = field;
        field = f.secondOfDay;
        if (field == null) {
            field = super.secondOfDay();
        } else {
            field = f.secondOfDay;
        }
        iSecondOfDay = field;
        field = f.minuteOfHour;
        if (field == null) {
            field = super.minuteOfHour();
        } else {
            field = f.minuteOfHour;
        }
        iMinuteOfHour = field;
        field = f.minuteOfDay;
        if (field == null) {
            field = super.minuteOfDay();
        } else {
            field = f.minuteOfDay;
        }
        iMinuteOfDay = field;
        field = f.hourOfDay;
        if (field == null) {
            field = super.hourOfDay();
        } else {
            field = f.hourOfDay;
        }
        iHourOfDay = field;
        field = f.clockhourOfDay;
        if (field == null) {
            field = super.clockhourOfDay();
        } else {
            field = f.clockhourOfDay;
        }
        iClockhourOfDay = field;
        field = f.hourOfHalfday;
        if (field == null) {
            field = super.hourOfHalfday();
        } else {
            field = f.hourOfHalfday;
        }
        iHourOfHalfday = field;
        field = f.clockhourOfHalfday;
        if (field == null) {
            field = super.clockhourOfHalfday();
        } else {
            field = f.clockhourOfHalfday;
        }
        iClockhourOfHalfday = field;
        field = f.halfdayOfDay;
        if (field == null) {
            field = super.halfdayOfDay();
        } else {
            field = f.halfdayOfDay;
        }
        iHalfdayOfDay = field;
        field = f.dayOfWeek;
        if (field == null) {
            field = super.dayOfWeek();
        } else {
            field = f.dayOfWeek;
        }
        iDayOfWeek = field;
        field = f.dayOfMonth;
        if (field == null) {
            field = super.dayOfMonth();
        } else {
            field = f.dayOfMonth;
        }
        iDayOfMonth = field;
        field = f.dayOfYear;
        if (field == null) {
            field = super.dayOfYear();
        } else {
            field = f.dayOfYear;
        }
        iDayOfYear = field;
        field = f.weekOfWeekyear;
        if (field == null) {
            field = super.weekOfWeekyear();
        } else {
            field = f.weekOfWeekyear;
        }
        iWeekOfWeekyear = field;
        field = f.weekyear;
        if (field == null) {
            field = super.weekyear();
        } else {
            field = f.weekyear;
        }
        iWeekyear = field;
        field = f.weekyearOfCentury;
        if (field == null) {
            field = super.weekyearOfCentury();
        } else {
            field = f.weekyearOfCentury;
        }
        iWeekyearOfCentury = field;
        field = f.monthOfYear;
        if (field == null) {
            field = super.monthOfYear();
        } else {
            field = f.monthOfYear;
        }
        iMonthOfYear = field;
        field = f.year;
        if (field == null) {
            field = super.year();
        } else {
            field = f.year;
        }
        iYear = field;
        field = f.yearOfEra;
        if (field == null) {
            field = super.yearOfEra();
        } else {
            field = f.yearOfEra;
        }
        iYearOfEra = field;
        field = f.yearOfCentury;
        if (field == null) {
            field = super.yearOfCentury();
        } else {
            field = f.yearOfCentury;
        }
        iYearOfCentury = field;
        field = f.centuryOfEra;
        if (field == null) {
            field = super.centuryOfEra();
        } else {
            field = f.centuryOfEra;
        }
        iCenturyOfEra = field;
        field = f.era;
        if (field == null) {
            field = super.era();
        } else {
            field = f.era;
        }
        iEra = field;
        // Records which field groups are shared with the base, enabling the shortcuts below.
        int dateFlag = 0;
        // Bit 1 means hourOfDay, minuteOfHour, secondOfMinute and millisOfSecond are all the
        // base's own instances. Bit 2 means millisOfDay is, and bit 4 means year, monthOfYear and
        // dayOfMonth are. Identity is compared, so an equal but separate field instance leaves the
        // bit clear.
        int timeFlags;
        // Without a base no shortcut is possible, so both flag groups stay 0 and each
        // getDateTimeMillis call uses BaseChronology's computation.
        if (iBase != null) {
            // The four time fields are tested together, so replacing any single one of them, say
            // secondOfMinute, clears bit 1 for all four.
            if (iHourOfDay == iBase.hourOfDay() && iMinuteOfHour == iBase.minuteOfHour()
                    && iSecondOfMinute == iBase.secondOfMinute() && iMillisOfSecond == iBase.millisOfSecond()) {
                timeFlags = 1;
            } else {
                timeFlags = 0;
            }
            // millisOfDay is checked on its own, so bit 2 can be set while bit 1 is clear, or the
            // other way round, depending on which fields the subclass replaced.
            if (iMillisOfDay == iBase.millisOfDay()) {
                timeFlags |= 2;
            }
            // Only these three fields decide bit 4; replacing dayOfYear, weekyear or the era
            // fields leaves it set.
            if (iYear == iBase.year() && iMonthOfYear == iBase.monthOfYear()
                    && iDayOfMonth == iBase.dayOfMonth()) {
                dateFlag = 4;
            }
        } else {
            timeFlags = 0;
        }

        // Example: a subclass that replaces only year keeps the time fields and millisOfDay,
        // giving 1 | 2 = 3. Bit 4 is clear, so neither getDateTimeMillis overload delegates to the
        // base.
        iBaseFlags = timeFlags | dateFlag;
    }

    /**
     * defaultReadObject must come first so that iBase and iParam are restored before setFields
     * reads them. Without the setFields call every accessor would return null and iBaseFlags would
     * stay 0.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setFields();
    }

    /**
     * Called from the constructor, and again after deserialization, with the holder already
     * filled from the base. Set an entry to override it, or set it to null to take the
     * BaseChronology default.
     */
    protected abstract void assemble(Fields fields);

    // Subclass API
    //-----------------------------------------------------------------------


    protected final Chronology getBase() {
        // May be null when the chronology was built without a base.
        return iBase;
    }

    protected final Object getParam() {
        // Returned exactly as given to the constructor; this class itself never reads it.
        return iParam;
    }

    // Subclass support
    //-----------------------------------------------------------------------
    @Override
    public long getDateTimeMillis(int year, int monthOfYear, int dayOfMonth, int millisOfDay)
            throws IllegalArgumentException {
        // Delegates to the base only when bits 2 and 4 are both set, meaning year, monthOfYear,
        // dayOfMonth and millisOfDay are the base's instances. Otherwise BaseChronology computes
        // the value from the assembled fields.
        Chronology base;
        // Mask 6 selects bits 2 and 4: flags 7 give (7 & 6) == 6 and delegate, while flags 3 give
        // 3 & 6 = 2 and fall through to super.
        if ((base = iBase) != null &&
                (iBaseFlags & 6) == 6) {
            // Shortcut method.
            return base.getDateTimeMillis(year, monthOfYear, dayOfMonth, millisOfDay);
        }
        return super.getDateTimeMillis(year, monthOfYear, dayOfMonth, millisOfDay);
    }

    @Override
    public long getDateTimeMillis(int year, int monthOfYear, int dayOfMonth,
                     int hourOfDay, int minuteOfHour,
                     int secondOfMinute, int millisOfSecond)
            throws IllegalArgumentException {
        // Mask 5 selects bits 1 and 4: flags 5 or 7 delegate, while flags 3 give 3 & 5 = 1 and
        // fall through to super.
        Chronology base;
        // Delegates only when bits 1 and 4 are both set, meaning year, monthOfYear, dayOfMonth,
        // hourOfDay, minuteOfHour, secondOfMinute and millisOfSecond are the base's instances.
        if ((base = iBase) != null &&
                (iBaseFlags & 5) == 5) {
            // Shortcut method.
            return base.getDateTimeMillis(year, monthOfYear, dayOfMonth, hourOfDay,
                    minuteOfHour, secondOfMinute, millisOfSecond);
        }
        return super.getDateTimeMillis(year, monthOfYear, dayOfMonth, hourOfDay,
                minuteOfHour, secondOfMinute, millisOfSecond);
    }

    @Override
    public DateTimeZone getZone() {
        Chronology base;
        // The zone is never assembled: it is read from the base on each call, so a chronology
        // without a base reports a null zone.
        if ((base = iBase) != null) {
            return base.getZone();
        }
        return null;
    }

    // Fields
    //-----------------------------------------------------------------------
    @Override
    public final DurationField centuries() {
        // Each accessor from here on returns the value fixed by the most recent setFields run,
        // with no lookup or recomputation.
        return iCenturies;
    }

    @Override
    public final DateTimeField era() {
        return iEra;
    }

    @Override
    public final DateTimeField dayOfYear() {
        return iDayOfYear;
    }

    @Override
    public final DateTimeField dayOfMonth() {
        return iDayOfMonth;
    }

    @Override
    public final DateTimeField halfdayOfDay() {
        return iHalfdayOfDay;
    }

    @Override
    public final DateTimeField dayOfWeek() {
        return iDayOfWeek;
    }

    @Override
    public final DateTimeField hourOfHalfday() {
        return iHourOfHalfday;
    }

    @Override
    public final DurationField days() {
        return iDays;
    }

    @Override
    public final DateTimeField secondOfDay() {
        return iSecondOfDay;
    }

    @Override
    public final DurationField eras() {
        return iEras;
    }

    @Override
    public final DateTimeField weekOfWeekyear() {
        return iWeekOfWeekyear;
    }

    @Override
    public final DurationField halfdays() {
        return iHalfdays;
    }

    @Override
    public final DateTimeField monthOfYear() {
        return iMonthOfYear;
    }

    @Override
    public final DateTimeField weekyearOfCentury() {
        return iWeekyearOfCentury;
    }

    @Override
    public final DurationField hours() {
        return iHours;
    }

    @Override
    public final DurationField millis() {
        return iMillis;
    }

    @Override
    public final DateTimeField yearOfCentury() {
        return iYearOfCentury;
    }

    @Override
    public final DateTimeField minuteOfDay() {
        return iMinuteOfDay;
    }

    @Override
    public final DateTimeField year() {
        return iYear;
    }

    @Override
    public final DateTimeField weekyear() {
        return iWeekyear;
    }

    @Override
    public final DurationField minutes() {
        return iMinutes;
    }

    @Override
    public final DateTimeField minuteOfHour() {
        return iMinuteOfHour;
    }

    @Override
    public final DurationField years() {
        return iYears;
    }

    @Override
    public final DurationField seconds() {
        return iSeconds;
    }

    @Override
    public final DateTimeField clockhourOfHalfday() {
        return iClockhourOfHalfday;
    }

    @Override
    public final DurationField weeks() {
        return iWeeks;
    }

    @Override
    public final DateTimeField hourOfDay() {
        return iHourOfDay;
    }
    @Override
    public final DateTimeField clockhourOfDay() {
        return iClockhourOfDay;
    }
    @Override
    public final DurationField months() {
        return iMonths;
    }

    @Override
    public final DateTimeField secondOfMinute() {
        return iSecondOfMinute;
    }

    @Override
    public final DateTimeField millisOfDay() {
        return iMillisOfDay;
    }

    @Override
    public final DateTimeField millisOfSecond() {
        return iMillisOfSecond;
    }

    @Override
    public final DurationField weekyears() {
        return iWeekyears;
    }

    @Override
    public final DateTimeField yearOfEra() {
        return iYearOfEra;
    }

    @Override
    public final DateTimeField centuryOfEra() {
        return iCenturyOfEra;
    }

    // Fields class
    //-----------------------------------------------------------------------
    public static final class Fields {

        /** The field to assign to {@link Chronology#millis()}. */
        public  DurationField millis;

        /** The field to assign to {@link Chronology#seconds()}. */
        public  DurationField seconds;

        /** The field to assign to {@link Chronology#minutes()}. */
        public  DurationField minutes;

        /** The field to assign to {@link Chronology#hours()}. */
        public  DurationField hours;

        /** The field to assign to {@link Chronology#halfdays()}. */
        public  DurationField halfdays;

        /** The field to assign to {@link Chronology#days()}. */
        public  DurationField days;

        /** The field to assign to {@link Chronology#weeks()}. */
        public  DurationField weeks;

        /** The field to assign to {@link Chronology#months()}. */
        public  DurationField months;

        /** The field to assign to {@link Chronology#years()}. */
        public  DurationField years;

        /** The field to assign to {@link Chronology#weekyears()}. */
        public  DurationField weekyears;

        /** The field to assign to {@link Chronology#centuries()}. */
        public  DurationField centuries;

        /** The field to assign to {@link Chronology#eras()}. */
        public  DurationField eras;

        /** The field to assign to {@link Chronology#yearOfEra()}. */
        public  DateTimeField yearOfEra;

        /** The field to assign to {@link Chronology#yearOfCentury()}. */
        public  DateTimeField yearOfCentury;

        /** The field to assign to {@link Chronology#centuryOfEra()}. */
        public  DateTimeField centuryOfEra;

        /** The field to assign to {@link Chronology#year()}. */
        public  DateTimeField year;

        /** The field to assign to {@link Chronology#weekyear()}. */
        public  DateTimeField weekyear;

        /** The field to assign to {@link Chronology#monthOfYear()}. */
        public  DateTimeField monthOfYear;

        /** The field to assign to {@link Chronology#dayOfYear()}. */
        public  DateTimeField dayOfYear;

        /** The field to assign to {@link Chronology#weekyearOfCentury()}. */
        public  DateTimeField weekyearOfCentury;

        /** The field to assign to {@link Chronology#dayOfMonth()}. */
        public  DateTimeField dayOfMonth;

        /** The field to assign to {@link Chronology#weekOfWeekyear()}. */
        public  DateTimeField weekOfWeekyear;

        /** The field to assign to {@link Chronology#dayOfWeek()}. */
        public  DateTimeField dayOfWeek;

        /** The field to assign to {@link Chronology#halfdayOfDay()}. */
        public  DateTimeField halfdayOfDay;

        /** The field to assign to {@link Chronology#hourOfHalfday()}. */
        public  DateTimeField hourOfHalfday;

        /** The field to assign to {@link Chronology#clockhourOfHalfday()}. */
        public  DateTimeField clockhourOfHalfday;

        /** The field to assign to {@link Chronology#hourOfDay()}. */
        public  DateTimeField hourOfDay;

        /** The field to assign to {@link Chronology#clockhourOfDay()}. */
        public  DateTimeField clockhourOfDay;

        /** The field to assign to {@link Chronology#minuteOfHour()}. */
        public  DateTimeField minuteOfHour;

        /** The field to assign to {@link Chronology#minuteOfDay()}. */
        public  DateTimeField minuteOfDay;

        /** The field to assign to {@link Chronology#secondOfMinute()}. */
        public  DateTimeField secondOfMinute;

        /** The field to assign to {@link Chronology#secondOfDay()}. */
        public  DateTimeField secondOfDay;

        /** The field to assign to {@link Chronology#millisOfSecond()}. */
        public  DateTimeField millisOfSecond;

        /** The field to assign to {@link Chronology#millisOfDay()}. */
        public  DateTimeField millisOfDay;

        /** The field to assign to {@link Chronology#era()}. */
        public  DateTimeField era;

        //-------------------------------------------------------------------

        /**
         * Constructor.
         */
        Fields() {
            // Package-private, so subclasses in other packages never create a holder themselves;
            // they receive one as the argument to assemble.
            super();
        }

        /**
         * Copies the supported fields from the specified chronology into this instance.
         *
         * @param chrono the chronology to copy from
         */
        public void copyFieldsFrom(Chronology chrono) {
            // Entries whose source is null or unsupported are left untouched rather than cleared,
            // so values already in the holder survive for those units.
            DurationField f;
            if (isSupported(f = chrono.millis())) {
                millis = f;
            }
            if (isSupported(f = chrono.seconds())) {
                seconds = f;
            }
            if (isSupported(f = chrono.minutes())) {
                minutes = f;
            }
            if (isSupported(f = chrono.hours())) {
                hours = f;
            }
            if (isSupported(f = chrono.halfdays())) {
                halfdays = f;
            }
            if (isSupported(f = chrono.days())) {
                days = f;
            }
            if (isSupported(f = chrono.weeks())) {
                weeks = f;
            }
            if (isSupported(f = chrono.months())) {
                months = f;
            }
            if (isSupported(f = chrono.years())) {
                years = f;
            }
            if (isSupported(f = chrono.weekyears())) {
                weekyears = f;
            }
            if (isSupported(f = chrono.centuries())) {
                centuries = f;
            }
            if (isSupported(f = chrono.eras())) {
                eras = f;
            }
            // Date-time fields are copied under the same supported-only rule; each entry is
            // independent, so the copy order has no effect.
            DateTimeField g;
            if (isSupported(g = chrono.minuteOfDay())) {
                minuteOfDay = g;
            }
            if (isSupported(g = chrono.yearOfCentury())) {
                yearOfCentury = g;
            }
            if (isSupported(g = chrono.centuryOfEra())) {
                centuryOfEra = g;
            }
            if (isSupported(g = chrono.yearOfEra())) {
                yearOfEra = g;
            }
            if (isSupported(g = chrono.weekyear())) {
                weekyear = g;
            }
            if (isSupported(g = chrono.year())) {
                year = g;
            }
            if (isSupported(g = chrono.monthOfYear())) {
                monthOfYear = g;
            }
            if (isSupported(g = chrono.dayOfYear())) {
                dayOfYear = g;
            }
            if (isSupported(g = chrono.weekyearOfCentury())) {
                weekyearOfCentury = g;
            }
            if (isSupported(g = chrono.dayOfMonth())) {
                dayOfMonth = g;
            }
            if (isSupported(g = chrono.weekOfWeekyear())) {
                weekOfWeekyear = g;
            }
            if (isSupported(g = chrono.dayOfWeek())) {
                dayOfWeek = g;
            }
            if (isSupported(g = chrono.halfdayOfDay())) {
                halfdayOfDay = g;
            }
            if (isSupported(g = chrono.hourOfHalfday())) {
                hourOfHalfday = g;
            }
            if (isSupported(g = chrono.clockhourOfHalfday())) {
                clockhourOfHalfday = g;
            }
            if (isSupported(g = chrono.hourOfDay())) {
                hourOfDay = g;
            }
            if (isSupported(g = chrono.clockhourOfDay())) {
                clockhourOfDay = g;
            }
            if (isSupported(g = chrono.minuteOfHour())) {
                minuteOfHour = g;
            }
            if (isSupported(g = chrono.secondOfMinute())) {
                secondOfMinute = g;
            }
            if (isSupported(g = chrono.millisOfSecond())) {
                millisOfSecond = g;
            }
            if (isSupported(g = chrono.millisOfDay())) {
                millisOfDay = g;
            }
            if (isSupported(g = chrono.era())) {
                era = g;
            }
            if (isSupported(g = chrono.secondOfDay())) {
                secondOfDay = g;
            }
        }

        private static boolean isSupported(DurationField field) {
            // Null counts as unsupported, so a base returning null for a unit never leads to a
            // call on it.
            return field == null ? false : field.isSupported();
        }

        private static boolean isSupported(DateTimeField field) {
            // Same null rule as the DurationField overload.
            return field == null ? false : field.isSupported();
        }
    }
}
