package Z2;

import Y2.c_2;
import Y2.d_2;
import Y2.r_2;

import c3.h_2;

public abstract class AbstractPartial implements r_2, Comparable<r_2> {

    protected AbstractPartial() {
        super();
    }


    /**
     * Both partials need the same size and the same field type at each index, or this throws
     * ClassCastException. Values are then compared in index order, so index 0 is most significant.
     * Chronology is not compared.
     */
    public int compareTo(r_2 partial) {
        if (this == partial) {
            return 0;
        }
        
        if (size() != partial.size()) {
            throw new ClassCastException("ReadablePartial objects must have matching field types");
        }
        for (int i = 0, isize = size(); i < isize; i++) {
            if (i(i) != partial.i(i)) {
                throw new ClassCastException("ReadablePartial objects must have matching field types");
            }
        }
        for (int i = 0, isize = size(); i < isize; i++) {
            if (r(i) > partial.r(i)) {
                return 1;
            }
            if (r(i) < partial.r(i)) {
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
        if (partial instanceof r_2 == false) {
            return false;
        }
        r_2 other = (r_2) partial;
        if (size() != other.size()) {
            return false;
        }
        for (int i = 0, isize = size(); i < isize; i++) {
            if (r(i) != other.r(i) ||
                    i(i) != other.i(i)) {
                return false;
            }
        }
        return h_2.a(h(), other.h());
    }

    @Override
    public int hashCode() {
        // 157 is the seed and 23 the multiplier. Overflow wraps silently, which only changes the
        // hash value.
        int total = 157;
        for (int i = 0, isize = size(); i < isize; i++) {
            total = 23 * total + r(i);
            total = 23 * total + i(i).hashCode();
        }
        total += h().hashCode();
        return total;
    }

    @Override
    public d_2 i(int index) {
        // The field type comes from the field at this index under chronology h().
        return k(index, h()).q();
    }

    protected abstract c_2 k(int index, Y2.a_2 chrono);

}
