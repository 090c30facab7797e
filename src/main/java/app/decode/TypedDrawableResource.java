/*
 * Adapts a wrapped drawable to the engine's resource lifecycle in modes chosen by type. Type 0
 * treats it as any drawable; for size, class and recycling any other type treats it as a
 * GifDrawable. initialize warms the first bitmap to be drawn, getSize estimates memory use,
 * getResourceClass reports the class, and recycle returns a GIF's frames, arrays and bitmaps to
 * their pools. A type-0 resource recycles nothing.
 */
package app.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.n_2;

import gif.GifDrawable;
import gif.GifFrame;
import gif.GifFrameLoader;

import gifdecoder.GifDecoderState;

import pool.ArrayPool;
import pool.BitmapPool;

import resource.DecodeBuffers;

public final class TypedDrawableResource extends DrawableResource {

    // 0 wraps any drawable, any other value wraps a GifDrawable.
    public final int type;

    public TypedDrawableResource(Drawable drawable, int type) {
        super(drawable);
        this.type = type;
    }

    @Override // engine.Initializable
    public final void initialize() {
        // Type 1 casts straight to GifDrawable; type 0 and any other value check the drawable's
        // class first and skip unknown kinds.
        switch (this.type) {
            case 1:
                ((GifDrawable) this.drawable).state.frameLoader.firstFrame.prepareToDraw();
                break;
            default:
                Drawable drawable = this.drawable;
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
                    break;
                } else if (drawable instanceof GifDrawable) {
                    ((GifDrawable) drawable).state.frameLoader.firstFrame.prepareToDraw();
                    break;
                }
                break;
        }
    }

    @Override
    public final int getSize() {
        switch (this.type) {
            case 0:
                // Four bytes per pixel of intrinsic size, floored at 1 because intrinsic sizes can
                // be -1; e.g. 100x50 gives 20000, while -1 by 50 gives -200, raised to 1.
                return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
            default:
                GifFrameLoader sizeFrameLoader = ((GifDrawable) this.drawable).state.frameLoader;
                GifDecoderState sizeDecoderState = (GifDecoderState) sizeFrameLoader.decoder;
                // Sums the encoded data's limit, the block buffer length, four bytes per colour
                // entry and the first frame's size; e.g. limit 1000, block 256, 256 colours and
                // first frame 40000 give 1000+256+1024+40000 = 42280.
                return (sizeDecoderState.data.limit() + sizeDecoderState.block.length) + (sizeDecoderState.colors.length * 4) + sizeFrameLoader.firstFrameSize;
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.type) {
            case 0:
                // Type 0 reports the drawable's runtime class, so a BitmapDrawable reports
                // BitmapDrawable.class.
                return this.drawable.getClass();
            default:
                return GifDrawable.class;
        }
    }

    @Override
    public final void recycle() {
        switch (this.type) {
            case 0:
                break;
            default:
                // Stops the animation and marks it recycled before any of its frames or buffers
                // are released.
                GifDrawable gifDrawable = (GifDrawable) this.drawable;
                gifDrawable.stop();
                gifDrawable.recycled = true;
                GifFrameLoader gifFrameLoader = gifDrawable.state.frameLoader;
                gifFrameLoader.pendingFrames.clear();
                Bitmap bitmap = gifFrameLoader.firstFrame;
                if (bitmap != null) {
                    // The field is cleared once the bitmap has been handed to the pool.
                    gifFrameLoader.bitmapPool.put(bitmap);
                    gifFrameLoader.firstFrame = null;
                }
                gifFrameLoader.loading = false;
                GifFrame currentFrame = gifFrameLoader.currentFrame;
                // Each of the current, next and last frames that is non-null is passed to
                // requestManager.o and its field cleared.
                n_2 requestmanager = gifFrameLoader.requestManager;
                if (currentFrame != null) {
                    requestmanager.o(currentFrame);
                    gifFrameLoader.currentFrame = null;
                }
                GifFrame nextFrame = gifFrameLoader.nextFrame;
                if (nextFrame != null) {
                    requestmanager.o(nextFrame);
                    gifFrameLoader.nextFrame = null;
                }
                GifFrame lastFrame = gifFrameLoader.lastFrame;
                if (lastFrame != null) {
                    requestmanager.o(lastFrame);
                    gifFrameLoader.lastFrame = null;
                }
                GifDecoderState gifDecoderState = (GifDecoderState) gifFrameLoader.decoder;
                // The decoder's callback is dropped before its buffers go back to the pools.
                gifDecoderState.callback = null;
                byte[] block = gifDecoderState.block;
                DecodeBuffers decodeBuffers = gifDecoderState.buffers;
                if (block != null) {
                    // block, colors and pixelBuffer each go back only when the decode buffers hold
                    // an array pool; with no pool they are not returned.
                    ArrayPool blockPool = (ArrayPool) decodeBuffers.arrayPool;
                    if (blockPool != null) {
                        blockPool.put(block);
                    }
                }
                int[] colors = gifDecoderState.colors;
                if (colors != null) {
                    ArrayPool colorPool = (ArrayPool) decodeBuffers.arrayPool;
                    if (colorPool != null) {
                        colorPool.put(colors);
                    }
                }
                Bitmap currentBitmap = gifDecoderState.currentBitmap;
                if (currentBitmap != null) {
                    ((BitmapPool) decodeBuffers.bitmapPool).put(currentBitmap);
                }
                // currentBitmap, data and frameBuffer are cleared whether or not anything was
                // pooled.
                gifDecoderState.currentBitmap = null;
                gifDecoderState.data = null;
                gifDecoderState.frameBuffer = null;
                byte[] pixelBuffer = gifDecoderState.pixelBuffer;
                if (pixelBuffer != null) {
                    ArrayPool pixelPool = (ArrayPool) decodeBuffers.arrayPool;
                    if (pixelPool != null) {
                        pixelPool.put(pixelBuffer);
                    }
                }
                // Set last, after every frame and buffer has been handed back.
                gifFrameLoader.released = true;
                break;
        }
    }
}
