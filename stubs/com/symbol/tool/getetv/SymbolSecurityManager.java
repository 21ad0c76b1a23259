/*
 * Stand-in for the device's sign-in token service (the ETV that the framework asks of a CSP that
 * registers). The key it is given is hidden data: this stand-in reads nothing out of it and decodes
 * nothing. It returns an opaque token, the SHA-256 digest in hex of the string as given.
 */
package com.symbol.tool.getetv;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SymbolSecurityManager {

    public String getETV(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
