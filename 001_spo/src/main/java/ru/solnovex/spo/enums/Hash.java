/*
 * Lists the supported checksum algorithms and computes a file's digest with the chosen one.
 */
package ru.solnovex.spo.enums;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Алгоритмы контрольных сумм.
 */
public enum Hash {
    SHA256("SHA-256");

    private final String algorithm;

    Hash(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return контрольная сумма файла или null при ошибке.
     */
    public byte[] calcChecksum(File file) {
        // Reads the file in 8 KB chunks, so large files are hashed without being loaded whole, and
        // only the bytes actually read in each chunk feed the digest. An unreadable file or an
        // unknown algorithm returns null instead of throwing, so callers must check for null.
        try (InputStream is = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
