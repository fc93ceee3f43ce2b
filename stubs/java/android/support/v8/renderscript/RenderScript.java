// Stand-in for the unserved RenderScript support library: a context for the stand-in allocations
// and scripts, which run in Java on the calling thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
