/*
 * Holds geometry helpers for image cropping and touch handling: fitting a centered rectangle of a
 * given aspect ratio inside another, the signed angle between two line segments, and
 * point-in-quadrilateral tests. The quadrilateral test splits the shape into two triangles and
 * checks each with edge-side signs.
 */
package com.brararen.deeme.tools;

public final class MathUtils {

    /**
     * A crop rectangle in source pixels, compared and hashed by all four values.
     */
    public static class ImageScaling {
        public int left;
        public int top;
        public int width;
        public int height;

        public ImageScaling(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "{" + left + ", " + top + " | " + width + "x" + height + "}";
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            ImageScaling that = (ImageScaling) object;

            return top == that.top && left == that.left && width == that.width && height == that.height;
        }

        @Override
        public int hashCode() {
            int result = top;
            result = 31 * result + left;
            result = 31 * result + width;
            result = 31 * result + height;

            return result;
        }
    }

    private MathUtils() {
    }

    /**
     * Returns the largest centered rectangle with the destination aspect that fits in the origin:
     * 1920x1080 to 1:1 gives {420, 0 | 1080x1080}, 1080x1920 to 1:1 gives {0, 420 | 1080x1080},
     * and equal aspects give the whole origin.
     */
    public static ImageScaling shrinkToAspectRatio(int originWidth, int originHeight, int destinationWidth, int destinationHeight) {
        float originAspect = (float) originWidth / (float) originHeight;
        float destinationAspect = (float) destinationWidth / (float) destinationHeight;

        int newWidth = originWidth;
        int newHeight = originHeight;
        int left = 0;
        int top = 0;

        ImageScaling scaling;

        if (originAspect > destinationAspect) {
            // the margin need on left and right
            newWidth = Math.round(originHeight * destinationAspect);
            // Integer division puts an odd leftover pixel on the right side.
            left = (originWidth - newWidth) / 2;
            scaling = new ImageScaling(left, top, newWidth, newHeight);
        } else if (originAspect < destinationAspect) {
            // top and bottom margin
            newHeight = Math.round(originWidth / destinationAspect);
            top = (originHeight - newHeight) / 2;
            scaling = new ImageScaling(left, top, newWidth, newHeight);
        } else {
            scaling = new ImageScaling(left, top, newWidth, newHeight);
        }

        return scaling;
    }

    public static double angle(float[] line1, float[] line2) {

        float[] e1 = new float[2];
        float[] e2 = new float[2];

        // Each line is {x1, y1, x2, y2}; its direction vector is end minus start.
        e1[0] = line1[2] - line1[0];
        e1[1] = line1[3] - line1[1];
        e2[0] = line2[2] - line2[0];
        e2[1] = line2[3] - line2[1];

        // The sign of the cross product gives the turn from line1 to line2: (1, 0) then (0, 1)
        // gives +1, so the result is 90; the reverse order gives -90.
        int direction = e1[0] * e2[1] - e1[1] * e2[0] < 0 ? -1 : 1;

        float valDp = e1[0] * e2[0] + e1[1] * e2[1];
        float l1 = e1[0] * e1[0] + e1[1] * e1[1];
        float l2 = e2[0] * e2[0] + e2[1] * e2[1];

        // The dot product divided by both lengths gives the cosine of the unsigned angle.
        double cosAlpha = valDp / Math.sqrt(l1 * l2);

        double angle = direction * Math.acos(cosAlpha);

        // A zero-length line gives 0/0, and rounding can push the cosine just past ±1; either way
        // acos returns NaN, which is reported as 0 degrees.
        if (Double.isNaN(angle)) angle = 0.0D;

        return 180 * angle / Math.PI;
    }

    public static boolean isInsideRectangle(float[] point, float[] rectangleTopLeft,
        float[] rectangleTopRight, float[] rectangleBottomRight, float[] rectangleBottomLeft) {
        // Splits the quadrilateral along the top-left to bottom-right diagonal, so skewed or
        // rotated shapes also work when the corners are passed in order around a convex outline.
        boolean isInTriangle1 =
            isInsideTriangle(point, rectangleTopLeft, rectangleTopRight, rectangleBottomRight);
        boolean isInTriangle2 =
            isInsideTriangle(point, rectangleTopLeft, rectangleBottomRight, rectangleBottomLeft);

        return isInTriangle1 || isInTriangle2;
    }

    private static boolean isInsideTriangle(float[] point,
        float[] a,
        float[] b,
        float[] c) {

        // The point is inside when it lies on the same side of all three edges
        boolean b1 = MathUtils.sign(point, a, b) <= 0.0f;
        boolean b2 = MathUtils.sign(point, b, c) <= 0.0f;
        boolean b3 = MathUtils.sign(point, c, a) <= 0.0f;

        // Comparing the three results with each other, instead of expecting one sign, accepts
        // triangles wound either way.
        return ((b1 == b2) && (b2 == b3));
    }

    private static float sign(float[] a, float[] b, float[] c) {

        // The cross product of (a − c) and (b − c) tells which side of the line through c and b
        // the point a lies on: a (0, 1), b (0, 0), c (1, 0) gives 1.
        return (a[0] - c[0]) * (b[1] - c[1]) - (b[0] - c[0]) * (a[1] - c[1]);
    }
}
