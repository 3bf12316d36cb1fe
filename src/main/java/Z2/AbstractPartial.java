/*
 * Supplies ordering, equality and hashing for partial date-times from the implementing class's
 * size, getValue and getFieldType. Field types come from getField, which subclasses implement
 * against a chronology. compareTo needs the same field types in the same order before it compares
 * values from the first field on, while equals also checks the chronology.
 */
package Z2;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

import org.joda.time.field.FieldUtils;

public abstract class AbstractPartial implements ReadablePartial, Comparable<ReadablePartial> {

    protected AbstractPartial() {
        super();
    }


    public int compareTo(ReadablePartial partial) {
        if (this == partial) {
            return 0;
        }
        
        // Partials with different field sets have no order, so a size or type mismatch throws
        // ClassCastException instead of returning a result.
        if (size() != partial.size()) {
            throw new ClassCastException("ReadablePartial objects must have matching field types");
        }
        for (int i = 0, isize = size(); i < isize; i++) {
            if (getFieldType(i) != partial.getFieldType(i)) {
                throw new ClassCastException("ReadablePartial objects must have matching field types");
            }
        }
        // The first differing value decides: with fields year then month, (2020, 5) against (2020,
        // 7) returns -1 at index 1.
        for (int i = 0, isize = size(); i < isize; i++) {
            if (getValue(i) > partial.getValue(i)) {
                return 1;
            }
            if (getValue(i) < partial.getValue(i)) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object partial) {
        if (this == partial) {
            return true;
        }
        if (partial instanceof ReadablePartial == false) {
            return false;
        }
        ReadablePartial other = (ReadablePartial) partial;
        if (size() != other.size()) {
            return false;
        }
        for (int i = 0, isize = size(); i < isize; i++) {
            if (getValue(i) != other.getValue(i) ||
                    getFieldType(i) != other.getFieldType(i)) {
                return false;
            }
        }
        // Values and types can all match and equality still fails if the chronologies differ.
        return FieldUtils.equals(getChronology(), other.getChronology());
    }

    @Override
    public int hashCode() {
        // Mixes each value and field type into a running total by multiplying by 23, then adds the
        // chronology hash, covering the same three things equals compares.
        int total = 157;
        for (int i = 0, isize = size(); i < isize; i++) {
            total = 23 * total + getValue(i);
            total = 23 * total + getFieldType(i).hashCode();
        }
        total += getChronology().hashCode();
        return total;
    }

    @Override
    public DateTimeFieldType getFieldType(int index) {
        // The field type comes from the field at this index under chronology getChronology().
        return getField(index, getChronology()).getType();
    }

    protected abstract DateTimeField getField(int index, org.joda.time.Chronology chrono);

}
