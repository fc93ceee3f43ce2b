// Stand-in for the unserved svgandroid library: a parsed SVG image, drawn by the served
// com.caverock:androidsvg into a Picture.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {

    private final Picture picture;

    SVG(com.caverock.androidsvg.SVG svg) {
        picture = svg.renderToPicture();
    }

    public Picture getPicture() {
        return picture;
    }
}
