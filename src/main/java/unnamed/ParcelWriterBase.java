/*
 * Declares an abstract keyed store: a subclass writes values between beginKey and endKey and reads
 * them back once seekKey has found the key. createChild is left to subclasses and returns another
 * writer of this base type.
 */
package unnamed;

import android.os.Parcelable;

/**
 * A keyed record writer and reader: values are written under keys and read back after seekKey.
 */
public abstract class ParcelWriterBase {

    /**
     * Returns whether the key was found, which decides whether the read methods that follow apply.
     */
    public abstract boolean seekKey(int key);

    public abstract void beginKey(int key);

    public abstract void endKey();

    protected abstract ParcelWriterBase createChild();

    public abstract void writeBytes(byte[] b);

    public abstract void writeInt(int value);

    public abstract void writeString(String string);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract int readInt();

    public abstract String readString();

    public abstract byte[] readBytes();

    public abstract <T extends Parcelable> T readParcelable();
}
