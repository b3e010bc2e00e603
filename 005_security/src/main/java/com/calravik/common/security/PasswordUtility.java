package com.calravik.common.security;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Utility class for operations with passwords
 */
public final class PasswordUtility {

    /**
     * Enum of available hashing algorithms
     */
    public enum Algorithm {
        SHA_256("SHA-256"),
        MD5("MD5");

        public final String name;

        public static Optional<Algorithm> getByName(String name) {
            return Arrays.stream(values()).filter(alg -> alg.name.equals(name)).findAny();
        }

        Algorithm(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final String SALT_PASSWORDS_ARE_ENABLED = "fip.saltPasswordsAreEnabled";
    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    private static final int DEFAULT_SALT_SIZE = 64;
    private final static String separator = ":";

    private PasswordUtility() {
    }

    /**
     * Performs hash verification - encrypts plain text password using given salt and compares it with given hash
     *
     * @param plainTextPassword Password in plain text
     * @param hash              Encrypted password. It has the following format:<br/>
     *                          [algorithm name][{@link PasswordUtility#separator}][base64-encoded hash]
     * @param salt              Salt to be used in hashing, nullable
     * @return true if given hash corresponds to given plain text password
     */
    public static boolean verifyPassword(String plainTextPassword, String hash, @Nullable String salt) {
        Objects.requireNonNull(plainTextPassword, "Password is null");
        Objects.requireNonNull(hash, "Hash is null");
        int separatorIndex = hash.indexOf(separator);
        if (separatorIndex < 0) throw new IllegalArgumentException("Wrong hash format. Hash = " + hash);
        String name = hash.substring(0, separatorIndex);
        Algorithm algorithm = Algorithm.getByName(name)
                .orElseThrow(() -> new NoSuchElementException("No such Algorithm " + name));
        String generatedHash = encryptPassword(plainTextPassword, salt, algorithm);
        return hash.equals(generatedHash);
    }

    /**
     * Converts byte array to base64-encoded string
     */
    public static String bytesAsString(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Converts base64-encoded string to byte array
     */
    public static byte[] stringAsBytes(String string) {
        return Base64.getDecoder().decode(string);
    }

    /**
     * Generates salt with default size
     *
     * @return base64-encoded salt
     */
    public static String generateSalt() {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[DEFAULT_SALT_SIZE];
        random.nextBytes(salt);
        return bytesAsString(salt);
    }

    /**
     * Generates salt with given size
     *
     * @param saltSize Size of the salt to be generated
     * @return base64-encoded salt
     */
    public static String generateSalt(int saltSize) {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[saltSize];
        random.nextBytes(salt);
        return bytesAsString(salt);
    }

    /**
     * Hashes given password with given algorithm, appending the decoded salt after the password bytes. Returns hash
     * with the following format:<br/> [algorithm name][{@link PasswordUtility#separator}][base64-encoded hash]
     *
     * @param plainTextPassword Password to be hashed
     * @param salt              Base64-encoded salt to be appended to the password, nullable
     * @return Hash with the following format:<br/>
     * [algorithm name][{@link PasswordUtility#separator}][base64-encoded hash]
     */
    public static String encryptPassword(String plainTextPassword,
                                         @Nullable String salt,
                                         Algorithm algorithm) {
        byte[] hashBytes;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm.name);
            messageDigest.update(plainTextPassword.getBytes(DEFAULT_CHARSET));
            Optional.ofNullable(salt).ifPresent(s -> messageDigest.update(stringAsBytes(s)));
            hashBytes = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
        return algorithm.name + separator + bytesAsString(hashBytes);
    }

    /**
     * @return true if usage of salts for app users' passwords is enabled by fip.saltPasswordsAreEnabled system property
     */
    public static boolean saltPasswordsAreEnabled() {
        return Boolean.getBoolean(SALT_PASSWORDS_ARE_ENABLED);
    }
}
