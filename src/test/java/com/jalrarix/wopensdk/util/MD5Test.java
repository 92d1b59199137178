package com.jalrarix.wopensdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MD5 对已知值的测试。
 */
public class MD5Test {

    @Test
    public void hashesTextAndBytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.sign(""));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.sign("中文"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5Encrypt(new byte[0]));
        assertEquals("a0768490dadf888828db23dd7d19e193", MD5.md5Encrypt(new byte[] {0, -1, 13, 10}));
    }
}
