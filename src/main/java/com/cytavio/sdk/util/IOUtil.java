/*
 * Stream helpers for the SDK: closing several resources at once, reading a whole text stream into
 * one string, and a gzip plus Base64 encoding that uncompress turns back into the original string.
 */
package com.cytavio.sdk.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtil {
    /**
     * Mutable default charset used by the one-argument readInputStream.
     */
    public static String CHARSET = "UTF-8";

    public static void closeIO(Closeable... closeables) {
        if (null == closeables || closeables.length <= 0) {
            return;
        }

        // Each close is tried separately: null entries are skipped, and a failure on one is
        // printed while the rest are still closed.
        for (Closeable cb : closeables) {
            try {
                if (null == cb) {
                    continue;
                }

                cb.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩
     *
     * @param string 字符串
     */
    public static String compress(String string) throws IOException {
        if (string == null || string.length() == 0) {
            return string;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes here and out.toString in uncompress both use the platform default charset, so
        // text round-trips only when both ends share it.
        gzip.write(string.getBytes());
        // Closing the gzip stream writes its trailer; reading out before this would give
        // incomplete data.
        gzip.close();
        // NO_WRAP keeps the Base64 text on a single line, which uncompress decodes with the same
        // flag.
        string = new String(Base64.encode(out.toByteArray(), Base64.NO_WRAP));
        out.close();
        return string;
    }

    public static String readInputStream(InputStream responseStream) {
        return readInputStream(responseStream, CHARSET);
    }

    /**
     * string 的编码转化
     *
     * @param responseStream
     * @param charset
     */
    public static String readInputStream(InputStream responseStream, String charset) {
        if (responseStream == null) return null;
        StringBuilder responseText;
        InputStreamReader isr = null;
        BufferedReader reader;
        try {
            responseText = new StringBuilder();
            isr = new InputStreamReader(responseStream, charset);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, so line breaks are dropped: a stream
                // holding a, newline, b yields ab.
                responseText.append(line);
            }
            // The caller's stream is closed here only on success; an IOException returns null and
            // leaves the stream open.
            responseStream.close();
            return new String(responseText.toString().getBytes(), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解压
     *
     * @param string 字符串
     */
    public static String uncompress(String string) throws IOException {
        if (string == null || string.length() == 0) {
            return string;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Undoes compress: Base64 first, then gunzip.
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at end of data; each chunk of up to 256 bytes is copied as read.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        string = out.toString();
        out.close();
        in.close();

        return string;
    }
}
