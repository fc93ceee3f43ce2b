/*
 * Runs the color-lookup filter on bitmaps through one shared RenderScript context and one filter
 * script, both created on first use and kept for the life of the process. Each color map is loaded
 * once from a raw resource into a byte allocation and cached by resource id. A filter call copies
 * the bitmap into an input allocation, binds the color map chosen by index to the script, runs the
 * kernel into an output allocation and copies that into a bitmap. When the device reports an x86
 * ABI or RenderScript cannot be created, every entry point leaves the images unfiltered.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;

import com.brararen.deeme.R;
import com.brararen.deeme.ScriptC_filter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class FiltersManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static FiltersManager ourInstance = new FiltersManager();

    public static FiltersManager getInstance() {
        return ourInstance;
    }

    /**
     * Keyed by raw resource id; a key may map to null when its resource was empty.
     */
    private HashMap<Integer, Allocation> colorMaps = new HashMap<>();
    private ScriptC_filter filterScript;
    private RenderScript renderScript;

    private FiltersManager() {
    }

    @Nullable
    public RenderScript getRenderScript(Context context) {
        // On failure the exception is printed and null is returned; the field stays null, so the
        // next call tries to create the context again.
        if (renderScript == null) {
            try {
                renderScript = RenderScript.create(context);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return renderScript;
    }

    @Nullable
    private Allocation getAllocation(@NonNull RenderScript renderScript, Context context,
        @RawRes int resourceId) {
        // Reads the whole raw resource into memory so the allocation can be sized to the exact
        // byte count.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        byte[] bytes = Utils.toByteArray(inputStream);
        // An empty resource yields no allocation rather than a zero-sized one.
        if (bytes.length == 0) {
            return null;
        }
        // One signed 8-bit element per byte, so a 768-byte map gives a 768-element allocation.
        Allocation allocation = Allocation.createSized(renderScript,
            Element.I8(renderScript),
            bytes.length);
        allocation.copyFrom(bytes);
        return allocation;
    }

    private Allocation createColorMap(@NonNull RenderScript renderScript, Context context,
        @RawRes int resourceId) {
        // containsKey rather than a null check, so a resource that produced null is cached as null
        // and not read again.
        if (!colorMaps.containsKey(resourceId)) {
            colorMaps.put(resourceId, getAllocation(renderScript, context, resourceId));
        }

        return colorMaps.get(resourceId);
    }

    public ScriptC_filter getFilter(Context context) {
        // Created once with the shared RenderScript context; if construction throws, null is
        // returned and the next call retries.
        if (filterScript == null) {
            try {
                filterScript = new ScriptC_filter(getRenderScript(context), context.getResources(),
                    R.raw.filter);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        return filterScript;
    }

    private boolean isCapableArchitecture() {
        // Any x86 entry in the supported ABI list disables filtering: {"arm64-v8a", "armeabi-v7a"}
        // gives true, {"x86_64", "arm64-v8a"} gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                if (Build.SUPPORTED_ABIS[i].contains("x86")) return false;
            }

            return true;
        }

        // Before Lollipop only the single primary ABI string is available.
        return !Build.CPU_ABI.contains("x86");
    }

    public Bitmap applyFilter(Context context, int index, Bitmap bitmap, boolean isMutable) {

        // Without a usable architecture or context the caller gets back the same bitmap it passed
        // in.
        if (isCapableArchitecture()) {
            RenderScript renderScript = getRenderScript(context);
            if (renderScript != null) {
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);

                // The input allocation lives only for this one filter run and is released right
                // after.
                Bitmap result = applyFilter(renderScript, context, index, bitmap, input, isMutable);
                input.destroy();
                return result;
            }
        }

        return bitmap;
    }

    private Bitmap applyFilter(RenderScript renderScript, Context context, int index,
        Bitmap bitmap, @NonNull Allocation input, boolean isMutable) {

        // The output has the same type, and so the same size and element format, as the input.
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        Bitmap outputBitmap;
        // With isMutable the result is written back into the source bitmap and the same object is
        // returned; otherwise a new ARGB_8888 bitmap of the same size receives it.
        if (isMutable) {
            outputBitmap = bitmap;
        } else {
            outputBitmap =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Allocation colorMap;
        // Indices 1 to 6 pick the named maps; any other value, such as 0, -1 or 7, falls to the
        // none map.
        switch (index) {
            case 1:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_chrome);
                break;
            case 2:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_fade);
                break;
            case 3:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_instant);
                break;
            case 4:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_noir);
                break;
            case 5:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_transfer);
                break;
            case 6:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_process);
                break;
            default:
                colorMap = createColorMap(renderScript, context, R.raw.color_map_none);
                break;
        }

        ScriptC_filter filterScript = getFilter(context);
        // The binding lives on the single shared script, so it is set again on every call before
        // the kernel runs over every element of the input.
        filterScript.bind_colors(colorMap);
        filterScript.forEach_root(input, output);
        // Only after this copy does outputBitmap hold the filtered pixels; the output allocation
        // is then released.
        output.copyTo(outputBitmap);
        output.destroy();

        return outputBitmap;
    }

    public List<Bitmap> createFilteredImages(Context context, List<Bitmap> originalImageList) {

        if (isCapableArchitecture()) {
            RenderScript renderScript = getRenderScript(context);
            if (renderScript != null) {

                // Only the first element is filtered, so an empty list makes get(0) throw.
                Bitmap bitmap = originalImageList.get(0);
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);

                // Appends six filtered copies in index order, so a one-element list comes back
                // with seven; all six share one input allocation.
                originalImageList.add(applyFilter(renderScript, context, 1, bitmap, input, false));
                originalImageList.add(applyFilter(renderScript, context, 2, bitmap, input, false));
                originalImageList.add(applyFilter(renderScript, context, 3, bitmap, input, false));
                originalImageList.add(applyFilter(renderScript, context, 4, bitmap, input, false));
                originalImageList.add(applyFilter(renderScript, context, 5, bitmap, input, false));
                originalImageList.add(applyFilter(renderScript, context, 6, bitmap, input, false));
                input.destroy();
            }
        }

        // The same list instance is returned, grown only when filtering ran.
        return originalImageList;
    }

    public void createFilteredImagesInBackground(Context context, List<Bitmap> originalImageList) {

        if (isCapableArchitecture()) {
            // Runs on the computation scheduler and returns at once; the caller's list is grown
            // from that background thread.
            Observable.create(new Observable.OnSubscribe<List<Bitmap>>() {
                @Override
                public void call(Subscriber<? super List<Bitmap>> subscriber) {
                    RenderScript renderScript = getRenderScript(context);
                    if (renderScript != null) {
                        Bitmap bitmap = originalImageList.get(0);
                        Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                            Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                        // Filters 1 and 2 are added only when the maximum heap exceeds 250,000,000
                        // bytes, so the list grows by six items or by four.
                        if (Runtime.getRuntime().maxMemory() > 250*1000*1000) {
                            originalImageList.add(
                                applyFilter(renderScript, context, 1, bitmap, input, false));
                            originalImageList.add(
                                applyFilter(renderScript, context, 2, bitmap, input, false));
                        }
                        originalImageList.add(
                            applyFilter(renderScript, context, 3, bitmap, input, false));
                        originalImageList.add(
                            applyFilter(renderScript, context, 4, bitmap, input, false));
                        originalImageList.add(
                            applyFilter(renderScript, context, 5, bitmap, input, false));
                        originalImageList.add(
                            applyFilter(renderScript, context, 6, bitmap, input, false));
                        input.destroy();

                        // Nothing is emitted when the context is unavailable; the subscriber only
                        // logs the final size.
                        subscriber.onNext(originalImageList);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.computation())
              .subscribe(new SimpleSubscriber<List<Bitmap>>() {
                  @Override
                  public void onNext(List<Bitmap> list) {
                      Log.e("a", "size " + list.size());
                  }
              });
        }
    }
}
