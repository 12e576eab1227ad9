/*
 * Checks a file against an expected digest. It streams the file through MessageDigest in 8 KB
 * chunks and compares the hex result, and the enum supplies the algorithm name.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File checks.
 */
public class Files {

    public enum VerifierType {
        md5("MD5");

        private final String algorithm;

        VerifierType(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /** True when the file's digest of the given type equals hash (hex, any case). */
    public static boolean VerifyFile(File file, String hash, VerifierType type) {
        // A null hash, or a path that is not a regular file, gives false without opening anything;
        // read or algorithm errors also give false.
        if (hash == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, so an MD5 gives 32 characters; the
                // expected hash is trimmed and compared ignoring case.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(hash.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
