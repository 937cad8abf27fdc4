/*
 * Wraps and unwraps tunnel payloads. The key is rebuilt from AdRequester's two int arrays on every
 * call, and each encryption draws a fresh IV.
 */
package com.tencent.mobwin.ad;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tunnel data: AES/CBC/PKCS5Padding with the 32-byte key made of AdRequester's two key parts,
 * the random 16-byte IV put before the cipher text. Both methods return null on failure.
 */
public final class AdCrypto
{
    static byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
            // Example: 20 bytes of input pad to 32 bytes of cipher text, so the result is 48
            // bytes.
            return ByteBuffer.allocate(16 + out.length).put(iv).put(out).array();
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] decrypt(byte[] data) {
        try {
            // The first 16 bytes are the IV and the rest is cipher text.
            byte[] iv = java.util.Arrays.copyOf(data, 16);
            return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // Each int adds 4 big-endian bytes, so the two parts together fill the key with eight
        // ints; more would overflow the buffer and the caller would return null.
        ByteBuffer key = ByteBuffer.allocate(32);
        for (int part : AdRequester.keyPartA) {
            key.putInt(part);
        }
        for (int part : AdRequester.getKeyPartB()) {
            key.putInt(part);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.array(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
