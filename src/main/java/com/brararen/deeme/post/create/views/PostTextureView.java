/*
 * A TextureView that draws the post frame by frame: it clears the surface, then the media renderer
 * paints, then the icon renderer paints on top. PostRenderThread is built with this view as its
 * Runnable. Rendering starts when the surface texture becomes available and stops when it is
 * destroyed. The fixed 1080 by 1920 space is scaled uniformly to the view size. setRenderers must
 * be called before the texture is available, because calculateDisplayMatrix calls both renderers.
 */
package com.brararen.deeme.post.create.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.brararen.deeme.post.create.utils.PostIconRenderer;
import com.brararen.deeme.post.create.utils.PostMediaRenderer;
import com.brararen.deeme.post.create.utils.PostRenderThread;

public class PostTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

    /**
     * This single instance is reset and refilled on each size change and given to the icon
     * renderer.
     */
    private Matrix displayMatrix;
    private Surface surface;
    /**
     * A fixed 1080 by 1920 region passed to lockCanvas on every frame.
     */
    private Rect dirtyRect;
    private PostRenderThread postRenderThread;
    private PostIconRenderer postIconRenderer;
    private PostMediaRenderer postMediaRenderer;
    private boolean skipRender;


    public PostTextureView(Context context) {
        super(context);
        init();
    }

    public PostTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PostTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        displayMatrix = new Matrix();
        postRenderThread = new PostRenderThread(this);
        dirtyRect = new Rect(0, 0, 1080, 1920);
        setSurfaceTextureListener(this);
    }

    @Override
    public void run() {
        // Draws nothing while no valid Surface exists, for example after the texture is destroyed,
        // or while skipRender is set.
        if (surface != null && surface.isValid() && !skipRender) {
            try {
                Canvas canvas = surface.lockCanvas(dirtyRect);
                render(canvas);
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void calculateDisplayMatrix(int width, int height) {
        float scaleX = width / 1080.0F;
        float scaleY = height / 1920.0F;
        // The larger ratio makes the content cover the view. For a 1080 by 2340 view, scaleX is
        // 1.0 and scaleY is about 1.219. The scale is 1.219, so the content is about 1316 wide and
        // runs past the view sides.
        float scale = Math.max(scaleX, scaleY);
        displayMatrix.reset();
        displayMatrix.postScale(scale, scale);
        postMediaRenderer.setCanvasSize(width, height);
        postIconRenderer.setDisplayMatrix(displayMatrix);
    }

    public void startRendering() {
        postRenderThread.startRendering();
    }


    public void stopRendering() {
        postRenderThread.stopRendering();

    }

    private void render(Canvas canvas) {
        // CLEAR with TRANSPARENT wipes the previous frame's pixels before the renderers draw
        // again.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        postMediaRenderer.render(canvas);
        postIconRenderer.render(canvas);
    }

    public void setRenderers(PostMediaRenderer postMediaRenderer, PostIconRenderer postIconRenderer) {
        this.postMediaRenderer = postMediaRenderer;
        this.postIconRenderer = postIconRenderer;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wrapped once per texture, released in onSurfaceTextureDestroyed and nulled there, which
        // is what run() checks.
        surface = new Surface(surfaceTexture);

        calculateDisplayMatrix(width, height);

        startRendering();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        calculateDisplayMatrix(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopRendering();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * While true, run() skips drawing.
     */
    public void setSkipRender(boolean skipRender) {
        this.skipRender = skipRender;
    }

}
