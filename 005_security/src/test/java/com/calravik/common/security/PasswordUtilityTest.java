/*
 * Checks PasswordUtility. A hash must begin with the algorithm name and a colon, and verifying
 * needs both the same password and the same salt. A stored hash with no colon or with an unknown
 * prefix is refused. Whether salting is on follows a system property.
 */
package com.calravik.common.security;

import com.calravik.common.security.PasswordUtility.Algorithm;
import org.junit.jupiter.api.Test;

import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.*;

class PasswordUtilityTest {

    @Test
    void hashesSaltsAndVerifies() {
        // With a null salt the hash depends only on the password and the algorithm, so a fixed
        // expected string can be compared literally.
        assertEquals("SHA-256:XohImNooBHFR0OVvjcYpJ3NgPQ1qq73WKhHvch0VQtg=",
                PasswordUtility.encryptPassword("password", null, Algorithm.SHA_256));
        // Each Algorithm value must round-trip. Its name prefixes the hash, and both a change of
        // letter case in the password and a freshly generated salt must fail to verify.
        for (Algorithm algorithm : Algorithm.values()) {
            String salt = PasswordUtility.generateSalt();
            String hash = PasswordUtility.encryptPassword("password", salt, algorithm);
            assertTrue(hash.startsWith(algorithm.name + ":"));
            assertTrue(PasswordUtility.verifyPassword("password", hash, salt));
            assertFalse(PasswordUtility.verifyPassword("Password", hash, salt));
            assertFalse(PasswordUtility.verifyPassword("password", hash, PasswordUtility.generateSalt()));
        }
        // A salt asked for with length 16 must convert back through stringAsBytes to exactly 16
        // bytes.
        assertEquals(16, PasswordUtility.stringAsBytes(PasswordUtility.generateSalt(16)).length);
    }

    @Test
    void refusesMalformedHashes() {
        // Without the colon no algorithm prefix can be split off, so the test expects
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PasswordUtility.verifyPassword("password", "no separator", null));
        // The prefix "SHA-1" is expected to match no Algorithm name, so the lookup fails with
        // NoSuchElementException before any hashing.
        assertThrows(NoSuchElementException.class, () -> PasswordUtility.verifyPassword("password", "SHA-1:abc", null));
    }

    @Test
    void saltingFollowsTheSystemProperty() {
        System.setProperty(PasswordUtility.SALT_PASSWORDS_ARE_ENABLED, "true");
        assertTrue(PasswordUtility.saltPasswordsAreEnabled());
        // Clearing the property keeps it from leaking into other tests; an absent property must
        // read as disabled.
        System.clearProperty(PasswordUtility.SALT_PASSWORDS_ARE_ENABLED);
        assertFalse(PasswordUtility.saltPasswordsAreEnabled());
    }
}
