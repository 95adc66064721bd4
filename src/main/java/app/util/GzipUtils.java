/*
 * Converts between gzip bytes and Java strings. Text that carries gzip data is held one char per
 * byte via ISO-8859-1, so isGzipString and uncompress first turn it back into the exact bytes
 * before inspecting or inflating them. compress works directly on byte arrays. isGzipString reads
 * only the header, through the two private readers at the end, which throw EOFException when input
 * runs out.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    /**
     * 判断字符串是否gzip压缩
     */
    public static boolean isGzipString(String zipedStr) {
        // Holds the class lock for the whole check, so concurrent calls run one at a time. Any
        // exception, including EOFException for a string shorter than three chars, is printed and
        // yields false.
        synchronized (GzipUtils.class) {
            try {
                CRC32 crc = new CRC32();
                InputStream inputStream = new ByteArrayInputStream(zipedStr.getBytes(StandardCharsets.ISO_8859_1));
                CheckedInputStream check = new CheckedInputStream(inputStream, crc);
                crc.reset();
                // Gzip data starts with the bytes 0x1f 0x8b; read low byte first, they form
                // 0x8b1f, the value of GZIP_MAGIC.
                int magic = readUnsignedShort(check);
                if (magic == GZIPInputStream.GZIP_MAGIC) {
                    // The third header byte is the compression method, and only deflate (8) is
                    // accepted.
                    int option = readUnsignedByte(check);
                    if (option != Deflater.DEFLATED) return false;
                    else return true;
                } else return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 解析gzip格式字符串
     */
    public static String uncompress(String str) {
        if ("".equals(str)) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ISO-8859-1 maps each char from 0 to 255 to the same byte value, which undoes the way
            // the compressed bytes were packed into the string.
            byte[] compressed = str.getBytes("ISO-8859-1");
            ByteArrayInputStream in = new ByteArrayInputStream(compressed);
            GZIPInputStream ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024 * 100];
            int offset = -1;
            while ((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            ginzip.close();
            in.close();
            out.close();
            // The inflated bytes are decoded with the platform default charset.
            return new String(out.toByteArray());
        } catch (IOException e) {
            AppLog.error("gZipUncompress error: " + e.getMessage());
            // On a read or format error the input string is returned as it is instead of an
            // exception.
            return str;
        }
    }

    /**
     * 压缩数据
     */
    public static byte[] compress(byte[] array) {
        // Null input gives null, as does an IOException, which is logged.
        if (array == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(array.length);
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(array);
            // Closing the gzip stream finishes it and writes the trailer; reading the buffer
            // before this would give incomplete data.
            gzip.close();
            byte[] zipData = out.toByteArray();
            out.close();
            return zipData;
        } catch (IOException e) {
            AppLog.error("gZipCompress error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Little-endian: the first byte read becomes the low byte, since Java evaluates the left
     * operand first.
     */
    private static int readUnsignedShort(InputStream in) throws IOException {
        return readUnsignedByte(in) | readUnsignedByte(in) << 8;
    }

    /**
     * Returns one byte as 0 to 255 and turns end of stream into EOFException, so a short header
     * fails instead of reading -1.
     */
    private static int readUnsignedByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        } else if (b >= -1 && b <= 255) {
            return b;
        } else {
            throw new IOException(in.getClass().getName() + ".read() returned value out of range -1..255: " + b);
        }
    }
}
