/*
 * Checks that a chronology built on ISO in UTC, with only its year field replaced by one offset by
 * 1000, turns field values into instants through that replaced field. It checks this both on a new
 * instance and on a copy that has made a round trip through Java serialization. Both tests compare
 * against the instant of midnight, 1 January 2026 UTC.
 */
package app.chrono;

import static org.junit.Assert.assertEquals;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.field.OffsetDateTimeField;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A chronology that overrides one field of its base, as the subclasses of AssembledChronology do. */
public class AssembledChronologyTest {
    private static final long START_OF_2026 = new DateTime(2026, 1, 1, 0, 0, DateTimeZone.UTC).getMillis();

    /** ISO in UTC with the years counted 1000 on: the year 3026 here is the ISO year 2026. */
    static class LaterYears extends AssembledChronology {
        LaterYears() {
            super(ISOChronology.getInstanceUTC(), null);
        }

        @Override
        protected void assemble(Fields fields) {
            // Getting the year adds 1000 and setting it subtracts 1000, so setting year 3026
            // stores ISO year 2026.
            fields.year = new OffsetDateTimeField(fields.year, 1000);
        }

        @Override
        public Chronology withUTC() {
            // The base is already UTC and no other zone is offered, so both zone methods return
            // this same instance.
            return this;
        }

        @Override
        public Chronology withZone(DateTimeZone zone) {
            return this;
        }

        @Override
        public String toString() {
            return "LaterYears";
        }
    }

    @Test
    public void theOverriddenYearMakesTheMillis() {
        LaterYears chronology = new LaterYears();
        // Both overloads, the one taking millis of day and the one taking each field, must go
        // through the offset year: 3026 - 1000 = 2026, at 00:00 on 1 January.
        assertEquals(START_OF_2026, chronology.getDateTimeMillis(3026, 1, 1, 0));
        assertEquals(START_OF_2026, chronology.getDateTimeMillis(3026, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aDeserializedChronologyHasItsFields() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // If the copy read back lost its offset year field, 3026 would be taken as an ISO year
            // and the assertion below would fail.
            out.writeObject(new LaterYears());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(START_OF_2026, ((LaterYears) in.readObject()).getDateTimeMillis(3026, 1, 1, 0));
        }
    }
}
