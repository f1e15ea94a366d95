/*
 * A Glide resource for decoded drawables, where kind 0 wraps any drawable and other values wrap a
 * GifDrawable, which getSize, getResourceClass and recycle cast to. It reports a byte size for
 * cache accounting and prepares the first bitmap for drawing. On recycle it tears down a GIF's
 * frame loader and decoder, returning bitmaps and arrays to their pools. Drawables of kind 0 are
 * left untouched on recycle.
 */
package app.drawable;

import gifdecoder.GifDecoderState;

import bitmap.ArrayPool;
import bitmap.BitmapPool;
import bitmap.Downsampler;

import gif.GifDrawable;
import gif.GifFrameTarget;
import gif.GifState;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public final class SizedDrawableResource extends DrawableResource {
    public final int kind;

    public SizedDrawableResource(Drawable drawable, int kind) {
        super(drawable);
        this.kind = kind;
    }

    @Override
    public final void initialize() {
        switch (this.kind) {
            case 1:
                GifDrawable gifDrawable = (GifDrawable) this.drawable;
                gifDrawable.state.loader.firstFrame.prepareToDraw();
                return;
            default:
                Drawable drawable = this.drawable;
                Bitmap bitmap;
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof GifDrawable) {
                    bitmap = ((GifDrawable) drawable).state.loader.firstFrame;
                } else {
                    return;
                }
                bitmap.prepareToDraw();
                return;
        }
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                Drawable drawable = this.drawable;
                int intrinsicWidth = drawable.getIntrinsicWidth();
                // Four bytes per pixel, with a minimum of 1: a 100 by 50 drawable counts 20000
                // bytes. One side reporting -1 for a missing size makes the product negative, so
                // the result is 1.
                return Math.max(1, drawable.getIntrinsicHeight() * intrinsicWidth * 4);
            default:
                GifState gifState = ((GifDrawable) this.drawable).state.loader;
                GifDecoderState gifFrameLoader = (GifDecoderState) gifState.decoder;
                // The GIF size adds the first frame, the decoder's int pixel buffer at four bytes
                // each, the remaining encoded data and the block buffer.
                return gifState.firstFrameSize + (gifFrameLoader.pixels.length * 4) + gifFrameLoader.data.limit() + gifFrameLoader.block.length;
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
                // The runtime class of the wrapped drawable, which may be any Drawable subclass.
                return this.drawable.getClass();
            default:
                return GifDrawable.class;
        }
    }

    @Override
    public final void recycle() {
        switch (this.kind) {
            case 0:
                // Nothing is released here for a kind 0 drawable.
                return;
            default:
                GifDrawable gifDrawable = (GifDrawable) this.drawable;
                // Playback stops and the drawable is marked recycled before its frames and buffers
                // are released.
                gifDrawable.stop();
                gifDrawable.isRecycled = true;
                GifState gifState = gifDrawable.state.loader;
                gifState.callbacks.clear();
                Bitmap bitmap = gifState.firstFrame;
                if (bitmap != null) {
                    // The first frame goes back to the bitmap pool, and its reference is dropped.
                    gifState.bitmapPool.put(bitmap);
                    gifState.firstFrame = null;
                }
                gifState.isRunning = false;
                GifFrameTarget gifFrameTarget = gifState.current;
                RequestManager requestManager = gifState.requestManager;
                // Each of the three frame targets is released through the request manager only
                // when present and is then set to null, so a second recycle finds nothing to
                // release.
                if (gifFrameTarget != null) {
                    requestManager.clear(gifFrameTarget);
                    gifState.current = null;
                }
                GifFrameTarget gifFrameTarget2 = gifState.next;
                if (gifFrameTarget2 != null) {
                    requestManager.n(gifFrameTarget2);
                    gifState.next = null;
                }
                GifFrameTarget gifFrameTarget3 = gifState.pending;
                if (gifFrameTarget3 != null) {
                    requestManager.n(gifFrameTarget3);
                    gifState.pending = null;
                }
                GifDecoderState gifDecoderState = (GifDecoderState) gifState.decoder;
                gifDecoderState.header = null;
                byte[] blockBytes = gifDecoderState.block;
                Downsampler gifDecoder = gifDecoderState.bitmapProvider;
                // Decoder buffers go back to the array pool only when both the buffer and the pool
                // exist.
                if (blockBytes != null) {
                    ArrayPool arrayPool = (ArrayPool) ((Downsampler) gifDecoder).arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(blockBytes);
                    }
                }
                int[] pixels = gifDecoderState.pixels;
                if (pixels != null) {
                    ArrayPool arrayPool2 = (ArrayPool) ((Downsampler) gifDecoder).arrayPool;
                    if (arrayPool2 != null) {
                        arrayPool2.put(pixels);
                    }
                }
                Bitmap bitmap2 = gifDecoderState.previousImage;
                // The previous decoded image goes back to the bitmap pool held as the provider's
                // primary.
                if (bitmap2 != null) {
                    ((BitmapPool) ((Downsampler) gifDecoder).primary).put(bitmap2);
                }
                gifDecoderState.previousImage = null;
                gifDecoderState.data = null;
                gifDecoderState.currentFrame = null;
                byte[] scratchBytes = gifDecoderState.scratchBytes;
                if (scratchBytes != null) {
                    ArrayPool arrayPool3 = (ArrayPool) ((Downsampler) gifDecoder).arrayPool;
                    if (arrayPool3 != null) {
                        arrayPool3.put(scratchBytes);
                    }
                }
                // Set last, after every frame and buffer has been handed back.
                gifState.isCleared = true;
                return;
        }
    }
}
