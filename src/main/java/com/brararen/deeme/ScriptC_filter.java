package com.brararen.deeme;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Stands for the class that RenderScript's compiler would generate from filter.rs, with the
 * script's root kernel written here in Java, running over the stand-in allocations. The colour map
 * is a raw color_map_* resource, copied byte for byte into an I8 allocation: a 16x16x16 cube of
 * r, g, b, a entries, red fastest, node i standing for the value 17 * i. Each pixel is blended
 * between its eight neighbouring nodes; alpha is kept.
 */
public class ScriptC_filter extends ScriptC {

    private static final int SIDE = 16;
    private static final int STEP = 255 / (SIDE - 1);

    private Allocation colors;

    public ScriptC_filter(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void bind_colors(Allocation colors) {
        this.colors = colors;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        byte[] map = new byte[colors.getBytesSize()];
        colors.copyTo(map);
        byte[] pixels = new byte[ain.getBytesSize()];
        ain.copyTo(pixels);
        int[] node = new int[3];
        float[] weight = new float[3];
        for (int i = 0; i < pixels.length; i += 4) {
            for (int c = 0; c < 3; c++) {
                int value = pixels[i + c] & 0xFF;
                node[c] = Math.min(value / STEP, SIDE - 2);
                weight[c] = (value - node[c] * STEP) / (float) STEP;
            }
            for (int c = 0; c < 3; c++) {
                float sum = 0;
                for (int corner = 0; corner < 8; corner++) {
                    float w = 1;
                    int index = 0;
                    for (int axis = 2; axis >= 0; axis--) {
                        int up = (corner >> axis) & 1;
                        w *= up == 1 ? weight[axis] : 1 - weight[axis];
                        index = index * SIDE + node[axis] + up;
                    }
                    sum += w * (map[4 * index + c] & 0xFF);
                }
                pixels[i + c] = (byte) Math.round(sum);
            }
        }
        aout.copyFrom(pixels);
    }
}
