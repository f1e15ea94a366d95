/*
 * A Glide decoder that accepts animated WebP or, from API 31, animated AVIF, and decodes it
 * through ImageDecoder. The kind chosen at construction fixes the input type: 0 for a ByteBuffer,
 * any other value for an InputStream. handles reads the header with the parsers held by the
 * Downsampler. decode builds an ImageDecoder.Source and passes it to Downsampler.decodeSource with
 * the requested width and height.
 */
package app.drawable;

import decode.Options;
import decode.ResourceDecoder;

import resource.Resource;

import bitmap.ArrayPool;
import bitmap.Downsampler;

import android.graphics.ImageDecoder;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageSourceDecoder implements ResourceDecoder {

    /**
     * Selects the input type; an input object of the other type fails its cast with
     * ClassCastException.
     */
    public final int kind;
    public final Downsampler decoder;

    public ImageSourceDecoder(final Downsampler decoder, final int kind) {
        this.kind = kind;
        this.decoder = decoder;
    }

    // Accepts animated WebP, and animated AVIF from API 31 on.
    @Override
    public final boolean handles(final Object obj, final Options options) throws IOException {
        boolean animated = true;
        switch (this.kind) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) obj;
                // A buffer needs only the parser list, while the stream path below also passes the
                // array pool for reading the header.
                ImageHeaderParser$ImageType allTypes = ImageHeaderParserUtils.getType((List) this.decoder.primary, byteBuffer);
                if (allTypes != ImageHeaderParser$ImageType.ANIMATED_WEBP) {
                    // Below API 31, animated AVIF is refused and only animated WebP passes.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (allTypes == ImageHeaderParser$ImageType.ANIMATED_AVIF) {
                            animated = true;
                            return animated;
                        }
                    }
                    animated = false;
                }
                return animated;
            default:
                InputStream inputStream = (InputStream) obj;
                Downsampler sourceDecoder = this.decoder;
                List list = (List) sourceDecoder.primary;
                ArrayPool byteArrayPool = (ArrayPool) sourceDecoder.arrayPool;
                ImageHeaderParser$ImageType allTypes2 = ImageHeaderParserUtils.getType(list, inputStream, byteArrayPool);
                if (allTypes2 != ImageHeaderParser$ImageType.ANIMATED_WEBP) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (allTypes2 == ImageHeaderParser$ImageType.ANIMATED_AVIF) {
                            animated = true;
                            return animated;
                        }
                    }
                    animated = false;
                }
                return animated;
        }
    }

    @Override
    public final Resource decode(final Object obj, final int width, final int height, final Options options) throws IOException {
        switch (this.kind) {
            case 0:
                ImageDecoder.Source createSource = ImageDecoder.createSource((ByteBuffer) obj);
                return Downsampler.decodeSource(createSource, width, height, options);
            default:
                InputStream inputStream = (InputStream) obj;
                // ImageDecoder.createSource has no public InputStream overload, so the stream is
                // first turned into a ByteBuffer.
                ImageDecoder.Source createSource2 = ImageDecoder.createSource(StreamUtils.toByteBuffer(inputStream));
                return Downsampler.decodeSource(createSource2, width, height, options);
        }
    }
}
