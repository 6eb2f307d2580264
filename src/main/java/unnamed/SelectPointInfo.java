/*
 * Plain data for a selection press point: x and y, the paragraph index and offset within it, and a
 * word; toString prints all five fields.
 */
package unnamed;

public class SelectPointInfo {
    public float x;
    public float y;
    public int paraIndex;
    public int offsetInPara;
    public String word;

    @Override
    public String toString() {
        return "SelectPointInfo{" +
                "x=" + x +
                ", y=" + y +
                ", paraIndex=" + paraIndex +
                ", offsetInPara=" + offsetInPara +
                ", word='" + word + '\'' +
                '}';
    }
}
