/*
 * Round-trips a JSON string with non-ASCII characters through compress and then uncompress of both
 * IOUtil classes; each must give back the same string.
 */
package com.cytavio.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IOUtilTest {

    @Test
    public void uncompressUndoesCompress() throws Exception {
        String devinfo = "{\"os\":\"android\",\"model\":\"设备\"}";
        assertEquals(devinfo, IOUtil.uncompress(IOUtil.compress(devinfo)));
        assertEquals(devinfo, com.cytavio.sdk.ias.utils.IOUtil.uncompress(com.cytavio.sdk.ias.utils.IOUtil.compress(devinfo)));
    }
}
