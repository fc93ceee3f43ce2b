// Stand-in for the unserved RenderScript support library: the type of one cell of an allocation,
// known here by its size in bytes.
package android.support.v8.renderscript;

public class Element {

    final int bytesSize;

    Element(int bytesSize) {
        this.bytesSize = bytesSize;
    }

    public static Element I8(RenderScript rs) {
        return new Element(1);
    }

    /** A bitmap pixel: four bytes, r, g, b, a. */
    static Element RGBA_8888(RenderScript rs) {
        return new Element(4);
    }
}
