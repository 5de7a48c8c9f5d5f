/*
 * Offers gzip compression wrapped in Base64, its reverse, reading an input stream into a string,
 * and quiet closing of closeables. Each compress and uncompress call makes its own streams, so no
 * state is shared between calls except the public charset field.
 */
package com.cytavio.sdk.ias.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtil {

    /**
     * Public and mutable; the one-argument readInputStream uses whatever value it holds at call
     * time, so changing it affects later calls.
     */
    public static String CHARSET = "UTF-8";

    public static String compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            // Null or empty input is returned unchanged, and uncompress treats it the same way, so
            // the pair round-trips it.
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing finishes the gzip trailer before the bytes are taken.
        gzip.close();
        // DEFAULT adds line breaks to the Base64 text; uncompress decodes with the same flag.
        str = new String(Base64.encode(out.toByteArray(),Base64.DEFAULT));
        out.close();
        return str;
    }

    /**
     * 读取InputStream数据
     *
     * @param instream 字节输入流
     * @return
     */
    public static String readInputStream(InputStream instream) {
        if (instream == null)
            return null;
        return readInputStream(instream, CHARSET);
    }

    /**
     * 读取InputStream数据
     *
     * @param instream 字节输入流
     * @param charset  response charset
     * @return
     */
    public static String readInputStream(InputStream instream, String charset) {
        if (instream == null)
            return null;

        StringBuilder sb = new StringBuilder();
        Reader r = null;
        try {
            r = new InputStreamReader(instream, charset);
            BufferedReader br = new BufferedReader(r);
            String line = null;
            // readLine drops line terminators, so input "a\nb" is returned as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // The caller's stream is closed here when reading succeeds, but not when an exception
            // is caught.
            instream.close();
            // Any unsupported charset or read error is printed and ends in the null below.
            return new String(sb.toString().getBytes(), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at the end, so every decompressed chunk is copied.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        str = out.toString();
        out.close();
        in.close();
        return str;
    }

    /**
     * Accepts a null array or null elements; a failing close is printed and the loop goes on, so
     * the remaining items are still closed.
     */
    public static void closeIO(Closeable... closeAbles) {
        if (closeAbles == null) return;
        for (Closeable closeable : closeAbles) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
