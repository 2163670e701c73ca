/*
 * Encrypts and decrypts text with AES in ECB mode and PKCS5 padding, passing ciphertext around as
 * Base64 text. The constructor turns the password bytes into the key and gets one Cipher. Every
 * encrypt or decrypt call then re-initialises that Cipher in the needed mode before doFinal.
 * Instance methods turn any failure into a RuntimeException that carries only the message. The
 * static helpers build a fresh instance with the built-in key and return an empty string on any
 * failure.
 */
package com.daltavex.allfree.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.socks.library.KLog;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EasyAES {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

    private Key key;

    private Cipher cipher;

    private IvParameterSpec iv;

    public EasyAES(String pwd) {
        this(pwd, 128);
    }

    public EasyAES(String pwd, int keyBitSize) {
        this(pwd, keyBitSize, null);
    }

    public EasyAES(String pwd, int keyBitSize, String ivPwd) {
        // The password bytes, in the platform default charset, become the raw key. AES accepts
        // only 16, 24 or 32 key bytes, so any other length fails later at cipher.init, not here.
        key = new SecretKeySpec(pwd.getBytes(), ALGORITHM);
        if (ivPwd != null) {
            iv = new IvParameterSpec(getHash("MD5", ivPwd));
        } else {
            iv = DEFAULT_IV;
        }
        init();
    }

    private static byte[] getHash(String algrithm, String str) {
        try {
            return getHash(algrithm, str.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] getHash(String algrithm, byte[] src) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algrithm);
            digest.update(src);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void init() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String decryptContent) {
        try {
            return encrypt(decryptContent.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] decryptContent) {
        try {
            // Re-initialising on every call lets the same Cipher switch between encrypting and
            // decrypting.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding adds 1 to 16 bytes, so the output is rounded up to the next multiple
            // of 16: 5 input bytes give 16, and 16 give 32.
            byte[] encryptedBytes = cipher.doFinal(decryptContent);
            KLog.e(encryptedBytes.length);
            // Base64.DEFAULT inserts line breaks; decrypt(String) decodes with the same flag,
            // which accepts them.
            return new String(Base64.encode(encryptedBytes, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String encryptContent) {
        try {
            return decrypt(Base64.decode(encryptContent, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] encryptContent) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedBytes = cipher.doFinal(encryptContent);
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static final String PWD = "AES_KEY_16_BYTES";

    /**
     * Any failure, such as null or non-Base64 input or a wrong key, is caught and returns "", so
     * callers cannot tell a failure from empty plaintext.
     */
    public static String decryptString(String pwd) {
        String s = "";
        try {
            EasyAES e = new EasyAES(PWD, 128);
            s = e.decrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String encryptString(String pwd) {
        String s = "";
        // Null or empty input returns "" without building a cipher.
        if(TextUtils.isEmpty(pwd))return s;
        try {
            EasyAES e = new EasyAES(PWD, 128);
            s = e.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
