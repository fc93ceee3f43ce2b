// Stand-in for the unserved svgandroid library: parsing is handed on to the served
// com.caverock:androidsvg; a parse error is thrown unchecked, as svgandroid's was.
package com.larvalabs.svgandroid;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SVGParser {

    public static SVG getSVGFromInputStream(InputStream inputStream) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(inputStream));
        } catch (SVGParseException e) {
            throw new RuntimeException(e);
        }
    }
}
