// Stand-in for the unserved RenderScript support library: an allocation's shape, an element and
// its x and y counts.
package android.support.v8.renderscript;

public class Type {

    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }
}
