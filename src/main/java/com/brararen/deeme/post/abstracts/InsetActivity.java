/*
 * Requires an activity to expose a single reference view on request.
 */
package com.brararen.deeme.post.abstracts;

import android.view.View;

public interface InsetActivity {

    View getReferenceView();
}
