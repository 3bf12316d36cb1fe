/*
 * Parcelable view state that carries the superclass state plus a map of named Bundles.
 * writeToParcel writes the super state, the entry count, a key array and then a Bundle array. The
 * private Parcel constructor reads them back in the same order, so the two methods must stay in
 * step. CREATOR passes the ClassLoader through when one is given and null otherwise.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
  /**
   * Starts empty in the public constructor.
   */
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    this.states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    // The count read first sizes both arrays, and key i is paired with bundle i.
    int N = in.readInt();
    String[] keys = new String[N];
    // readStringArray needs an array of exactly the length that was written.
    in.readStringArray(keys);
    Bundle[] states = new Bundle[N];
    in.readTypedArray(states, Bundle.CREATOR);
    this.states = new SimpleArrayMap<>(N);

    for(int i = 0; i < N; ++i) {
      this.states.put(keys[i], states[i]);
    }

  }

  @Override
  public String toString() {
    return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // Copying into parallel arrays keeps each key and its Bundle at the same index, which the
    // constructor's loop relies on.
    int N = this.states.size();
    out.writeInt(N);
    String[] keys = new String[N];
    Bundle[] states = new Bundle[N];

    for(int i = 0; i < N; ++i) {
      keys[i] = this.states.keyAt(i);
      states[i] = this.states.valueAt(i);
    }

    out.writeStringArray(keys);
    // The flags passed to writeToParcel are not forwarded; each Bundle is written with flags 0.
    out.writeTypedArray(states, 0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      return new ExtendableSavedState(in, null);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
      return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
  };

}
