// Stand-in for the unserved RenderScript support library: memory for scripts, held in a byte
// array. Bitmap pixels are held as four bytes each, r, g, b, a, as RenderScript lays out uchar4.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    private final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        data = new byte[type.x * Math.max(type.y, 1) * type.element.bytesSize];
    }

    public static Allocation createSized(RenderScript rs, Element element, int count) {
        return new Allocation(new Type(element, count, 0));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap,
        MipmapControl mipmaps, int usage) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Allocation allocation = new Allocation(new Type(Element.RGBA_8888(rs), width, height));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            allocation.data[4 * i] = (byte) (pixels[i] >> 16);
            allocation.data[4 * i + 1] = (byte) (pixels[i] >> 8);
            allocation.data[4 * i + 2] = (byte) pixels[i];
            allocation.data[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        return allocation;
    }

    public Type getType() {
        return type;
    }

    public int getBytesSize() {
        return data.length;
    }

    public void copyFrom(byte[] bytes) {
        System.arraycopy(bytes, 0, data, 0, data.length);
    }

    public void copyTo(byte[] bytes) {
        System.arraycopy(data, 0, bytes, 0, data.length);
    }

    public void copyTo(Bitmap bitmap) {
        int[] pixels = new int[type.x * type.y];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[4 * i + 3] & 0xFF) << 24 | (data[4 * i] & 0xFF) << 16
                | (data[4 * i + 1] & 0xFF) << 8 | (data[4 * i + 2] & 0xFF);
        }
        bitmap.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }

    // The bytes live on the Java heap, so there is no native memory to free.
    public void destroy() {
    }
}
