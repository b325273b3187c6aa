/*
 * Computes MD5 digests of Spring resources as lowercase hex and keeps them in a check file of one
 * "filename::digest" line per resource. writeSignatureToCheckFile hashes each resource through
 * getFileSignature and writes the lines. readSignatureFromCheckFile splits each line on the same
 * KV_SEPARATOR to rebuild a filename-to-digest map for comparison.
 */
package com.zk.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * 
 * file MD5签名工具类
 * 
 * 
 */
public class BaseFileMD5Signature {

    private static final String KV_SEPARATOR = "::";

    private static String hex(byte[] arr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; ++i) {
            // The & 0xFF undoes sign extension and the | 0x100 forces three hex digits, so
            // substring(1, 3) always keeps two digits with a leading zero. For example, byte 0x0A
            // gives "10a", which becomes "0a", and byte -1 gives "1ff", which becomes "ff".
            sb.append(Integer.toHexString(arr[i] & 0xFF | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    public static String getFileSignature(Resource resource) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        InputStream fis = null;
        fis=resource.getInputStream();
        final byte[] buffer = new byte[1024];
        int len = 0;
        byte[] result = null;
        try {
            // Only the len bytes actually read are hashed, so a short final read does not mix in
            // stale bytes left in the 1 KB buffer.
            while (-1 != (len = fis.read(buffer))) {
                messageDigest.update(buffer, 0, len);
            }
            result = messageDigest.digest();
        } finally {
            if (null != fis) {
                fis.close();
            }
        }
        return hex(result);
    }

    public static Map<String, String> readSignatureFromCheckFile(File f) throws Exception {
        BufferedReader reader = null;
        Map<String, String> md5Map = new HashMap<String, String>();
        // A missing check file yields an empty map rather than an error.
        if (f.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                String md5Str = null;
                String[] kv = null;
                while (null != (md5Str = reader.readLine())) {
                    kv = md5Str.split(KV_SEPARATOR);
                    // Only the first two pieces of a split line are kept, and a line without "::"
                    // throws ArrayIndexOutOfBoundsException. A repeated filename overwrites the
                    // earlier digest.
                    md5Map.put(kv[0], kv[1]);
                    md5Str = null;
                    kv = null;
                }
            } finally {
                if (null != reader) {
                    reader.close();
                }
            }
        }
        return md5Map;
    }

    public static void writeSignatureToCheckFile(File checkFile,Resource[] resources) throws Exception {
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(checkFile);
            // The FileOutputStream has already truncated the check file, so a null or empty
            // resource array leaves it empty.
            if (null != resources && 0 < resources.length) {
                for (Resource resource : resources) {
                    // Bytes use the platform default charset, and lines end in CRLF, which
                    // readLine on the reading side accepts.
                    fout.write(resource.getFilename().getBytes());
                    fout.write(KV_SEPARATOR.getBytes());
                    fout.write(getFileSignature(resource).getBytes());
                    fout.write("\r\n".getBytes());
                }
            }
            fout.flush();
        } finally {
            if (null != fout) {
                fout.close();
            }
        }
    }

}
