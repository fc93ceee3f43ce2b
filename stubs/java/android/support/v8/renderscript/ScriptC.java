// Stand-in for the unserved RenderScript support library: base of the classes generated from .rs
// scripts. Here a script's kernels are Java code in its subclass; the compiled bitcode is not read.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC {

    protected ScriptC(RenderScript rs, Resources resources, int resourceId) {
    }
}
