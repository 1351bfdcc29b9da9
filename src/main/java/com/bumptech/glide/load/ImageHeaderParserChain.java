/*
 * Asks a prioritized list of ImageHeaderParser instances for an image's orientation or ImageType,
 * and returns the first answer that is not -1 or UNKNOWN. Each public entry point adapts one kind
 * of source (a rewindable file descriptor, an InputStream or a ByteBuffer) into an
 * OrientationReader or TypeReader. The private loops firstOrientation and firstType then walk the
 * parsers with that reader. A stream source is marked once and reset after every parser, so each
 * parser starts at the same byte. A file descriptor source instead opens a fresh buffered stream
 * for each parser.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 依次使用解析器列表读取图像的方向或类型。
 */

public final class ImageHeaderParserChain {
    /**
     * Wraps one source behind a single per-parser call, so firstOrientation does not depend on the
     * kind of source.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Plays the same role for firstType as OrientationReader does for firstOrientation.
     */
    private interface TypeReader {
        ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    /**
     * 通过文件描述符读取图像方向，按列表顺序尝试各解析器。
     * @param parsers  按优先顺序排列的解析器列表。
     * @param fileOpener  提供文件描述符的来源。
     * @param byteArrayPool  用于临时字节数组的缓冲池。
     * @return  图像的方向，若没有解析器能读取则为-1。
     */
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                                             @NonNull final ParcelFileDescriptorRewinder fileOpener, @NonNull final ArrayPool byteArrayPool) throws IOException{
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fileOpener.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {

                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    // Rewinds again after closing, so the descriptor is left at the start for the
                    // next parser or a later caller.
                    fileOpener.rewindAndGet();
                }
            }
        });
    }
    /**
     * 从输入流读取图像方向；流不支持mark时先包装为缓冲流，每个解析器读取后重置流。
     * @param parsers    按优先顺序排列的解析器列表。
     * @param is         图像数据的输入流，可为空。
     * @param byteArrayPool 非空ByteArrayPool。
     * @return           图像的方向，若流为空或没有解析器能读取则为-1。
     *
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                                               @Nullable InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        // Mark/reset is required to rerun parsers over the same bytes, so a stream without mark
        // support is wrapped in a RecyclableBufferedInputStream backed by the pool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // 5 * 1024 * 1024 = 5,242,880 bytes; under the InputStream contract, the mark may become
        // invalid once a parser reads past this limit.
        final int MARK_READ_LIMIT = 5 * 1024 * 1024;
        is.mark(MARK_READ_LIMIT);
        final InputStream finalIs = is;
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // Reset also runs when the parser throws, returning the stream to the mark
                    // before the exception propagates.
                    finalIs.reset();
                }
            }
        });
    }

    private static int firstOrientation(@NonNull List<ImageHeaderParser> parsers,
                                             OrientationReader reader) throws IOException {
        // Parsers are tried in list order. An empty list, or a list where every parser answers -1,
        // yields -1. An IOException from any parser ends the search and propagates.
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            final ImageHeaderParser currentParser = parsers.get(i);
            final int currentOrientation = reader.getOrientation(currentParser);
            if (currentOrientation != -1) {
                return currentOrientation;
            }
        }

        return -1;
    }


    @NonNull
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static ImageType getType(@NonNull List<ImageHeaderParser> parsers,
                                                 @NonNull final ParcelFileDescriptorRewinder fileOpener, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return firstType(parsers, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fileOpener.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    // Leaves the descriptor rewound for whoever reads it next.
                    fileOpener.rewindAndGet();
                }
            }
        });
    }



    @NonNull
    public static ImageType getType(@NonNull List<ImageHeaderParser> parsers,
                                                   @Nullable InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            // A null stream yields UNKNOWN without consulting any parser.
            return ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Uses the same 5,242,880-byte mark limit as the orientation path.
        final int MARK_READ_LIMIT = 5 * 1024 * 1024;
        is.mark(MARK_READ_LIMIT);
        final InputStream finalIs = is;
        return firstType(parsers, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageType getType(
            @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer byteBuffer)
            throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return firstType(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageType getType(ImageHeaderParser parser) throws IOException {
                        // Every parser receives the same buffer object; this method does not
                        // reposition it between attempts.
                        return parser.getType(byteBuffer);
                    }
                });
    }

    @NonNull
    private static ImageType firstType(@NonNull List<ImageHeaderParser> parsers,
                                            TypeReader reader) throws IOException {
        // Stops at the first type other than UNKNOWN; an empty list yields UNKNOWN.
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            final ImageHeaderParser currentParser = parsers.get(i);
            final ImageType type = reader.getType(currentParser);
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageType.UNKNOWN;
    }
}
