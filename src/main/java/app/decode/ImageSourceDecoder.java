/*
 * Decodes images through Android's ImageDecoder for either ByteBuffer or InputStream sources,
 * chosen once by sourceType. handles reads the image header with the host's parsers and accepts
 * only animated WebP, or animated AVIF on API 31 and newer. decode then builds an
 * ImageDecoder.Source and hands it, with the target size and options, to the host's static decode.
 * Stream sources are first turned into a ByteBuffer, so both kinds end in a buffer-backed source.
 */
package app.decode;

import android.graphics.ImageDecoder;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParser;

import common.Collections2;

import engine.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import load.Options;
import load.ResourceDecoder;

import pool.ArrayPool;

import resource.ImageDecoderHost;

import util.StreamUtils;

public final class ImageSourceDecoder implements ResourceDecoder {

    public final ImageDecoderHost decoderHost;

    // 0 decodes ByteBuffer sources, any other value decodes InputStream sources.
    public final int sourceType;

    public ImageSourceDecoder(ImageDecoderHost imageDecoderHost, int sourceType) {
        this.sourceType = sourceType;
        this.decoderHost = imageDecoderHost;
    }

    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        // Starts true and is cleared unless the detected type is one of the animated formats this
        // decoder takes.
        boolean animated = true;
        int sourceType = this.sourceType;
        ImageDecoderHost imageDecoderHost = this.decoderHost;
        switch (sourceType) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) source;
                List headerParsers = (List) imageDecoderHost.headerParsers;
                ImageHeaderParser.ImageType imageType = Collections2.getType(headerParsers, byteBuffer);
                // Example: a still WEBP gives false; ANIMATED_AVIF on API 30 gives false because
                // the SDK check short-circuits, while on API 31 it gives true.
                if (imageType != ImageHeaderParser.ImageType.ANIMATED_WEBP && (Build.VERSION.SDK_INT < 31 || imageType != ImageHeaderParser.ImageType.ANIMATED_AVIF)) {
                    animated = false;
                }
                return animated;
            default:
                InputStream inputStream = (InputStream) source;
                List streamParsers = (List) imageDecoderHost.headerParsers;
                // Reading the header from a stream also needs the host's array pool, unlike the
                // ByteBuffer branch.
                ImageHeaderParser.ImageType streamImageType = Collections2.getTypeFromStream((ArrayPool) imageDecoderHost.arrayPool, inputStream, streamParsers);
                if (streamImageType != ImageHeaderParser.ImageType.ANIMATED_WEBP && (Build.VERSION.SDK_INT < 31 || streamImageType != ImageHeaderParser.ImageType.ANIMATED_AVIF)) {
                    animated = false;
                }
                return animated;
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        int sourceType = this.sourceType;
        ImageDecoderHost imageDecoderHost = this.decoderHost;
        switch (sourceType) {
            case 0:
                ImageDecoder.Source byteSource = ImageDecoder.createSource((ByteBuffer) source);
                // getClass() only forces a null check on the host, since decode is called
                // statically and would not touch it.
                imageDecoderHost.getClass();
                return ImageDecoderHost.decode(byteSource, width, height, options);
            default:
                // StreamUtils.toByteBuffer reads the stream into a buffer before the source is
                // created.
                ImageDecoder.Source streamSource = ImageDecoder.createSource(StreamUtils.toByteBuffer((InputStream) source));
                imageDecoderHost.getClass();
                return ImageDecoderHost.decode(streamSource, width, height, options);
        }
    }
}
