/*
 * Writes and reads keyed sections in an Android Parcel. beginKey writes a placeholder length and
 * the key, and endKey, also run by the next beginKey, goes back to fill in the length once the
 * section's end is known. seekKey walks forward from the read offset, jumping by each section's
 * length until the key matches, and leaves the parcel just past that header. createChild returns a
 * nested writer over the same parcel, bounded by the section found last or else by this writer's
 * own end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

public class ParcelWriter extends ParcelWriterBase {
    private final Parcel parcel;
    private final int startPosition;
    private final int endPosition;
    private final String prefix;

    //当前某一key片段的起始位置 主要用于endKey
    private final SparseIntArray positionMap = new SparseIntArray();
    /**
     * -1 means no section is open, so endKey does nothing.
     */
    private int currentKey = -1;

    private int readOffset = 0;

    ParcelWriter(Parcel parcel, int startPosition, int endPosition, String prefix) {
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readOffset = startPosition;
        this.prefix = prefix;
    }

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "");
    }

    /**
     * Searches only forward: readOffset moves past every skipped section, so a later seek cannot
     * return to one. E.g. sections of length 12 at offset 0 and 20 at offset 12: seeking the
     * second key returns 20 and leaves readOffset at 32.
     */
    private int seekToKey(int key) {
        int len, k;
        while (readOffset < endPosition) {
            parcel.setDataPosition(readOffset);
            len = parcel.readInt();
            k = parcel.readInt();
            readOffset += len;
            if (k == key) {
                return parcel.dataPosition();
            }
        }
        return -1;
    }

    @Override
    public boolean seekKey(int key) {
        int position = seekToKey(key);
        if (position == -1) {
            return false;
        }
        parcel.setDataPosition(position);
        return true;
    }

    @Override
    public void beginKey(int key) {
        endKey();
        currentKey = key;
        positionMap.put(key, parcel.dataPosition());
        writeInt(0);
        writeInt(key);
    }

    @Override
    public void endKey() {
        if (currentKey < 0) {
            return;
        }
        int start = positionMap.get(currentKey);
        int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        // The stored length includes the 8-byte header of length and key.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    @Override
    protected ParcelWriterBase createChild() {
        return new ParcelWriter(parcel, parcel.dataPosition(), readOffset == startPosition ? endPosition : readOffset, prefix + "  ");
    }

    @Override
    public void writeBytes(byte[] b) {
        if (b != null) {
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeString(String string) {
        parcel.writeString(string);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public byte[] readBytes() {
        int len = parcel.readInt();
        if (len < 0) {
            return null;
        }
        byte[] b = new byte[len];
        parcel.readByteArray(b);
        return b;
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(getClass().getClassLoader());
    }
}
