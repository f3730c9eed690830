/*
 * Wraps a parent view's saved state together with a map of string keys to Bundles, so several
 * parts of a view can each keep their own state in one Parcelable. The constructor reading a
 * Parcel and writeToParcel must handle the fields in the same order: parent state, count, keys
 * array, then values array. CREATOR sends parcel reads through that constructor, with or without a
 * class loader.
 */
package app.state.extendable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

/**
 Saved state that keeps a set of named {@link Bundle}s next to the parent state.
 */
public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {
    /**
     * Filled by callers before saving; on restore it is rebuilt from the parcel with one entry per
     * written key.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in,
                                                     ClassLoader classLoader) {
            return new ExtendableSavedState(in, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    /**
     * Reads back exactly what writeToParcel wrote, in the same order; super(source, loader)
     * consumes the parent state first.
     */
    ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        int size = source.readInt();
        String[] keys = new String[size];
        // The array is sized from the count read just before, so that count must match the number
        // of strings written.
        source.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);

        // With a size of 0, the arrays are empty and the map stays empty.
        this.states = new SimpleArrayMap<>(size);
        for (int index = 0; index < size; index++) {
            this.states.put(keys[index], values[index]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the parent constructor can read it back before the count.
        dest.writeParcelable(getSuperState(), flags);
        int size = this.states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];

        // Splits the map into parallel arrays so key i and value i stay paired when read back.
        for (int index = 0; index < size; index++) {
            keys[index] = this.states.keyAt(index);
            values[index] = this.states.valueAt(index);
        }

        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }
}
