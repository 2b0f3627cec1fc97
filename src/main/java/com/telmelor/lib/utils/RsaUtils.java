/*
 * Encrypts byte arrays of any length with an RSA public key given as X.509 DER bytes. The input is
 * split into chunks small enough for PKCS#1 v1.5 padding, and each chunk's ciphertext is
 * concatenated.
 */
package com.telmelor.lib.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static PublicKey parsePublicKey(byte[] publicKeyBytes) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }


    private static int keySize = 128;
    /**
     * 128 minus the 11 bytes that PKCS#1 v1.5 padding reserves, the largest plaintext a 128-byte
     * key accepts per call.
     */
    private static int maxEncryptBlock = 117;
    /**
     * Example: 300 bytes gives 2 full blocks plus 66 bytes left over, so 3 blocks of 117, 117 and
     * 66 bytes; with a 1024-bit key each encrypts to 128 bytes, 384 in all. Empty input returns an
     * empty array.
     */
    public static byte[] encryptRsa(byte[] srcData, byte[] pubKey) throws Exception {
        //先获取原始数据被分成的段数
        int blocks = srcData.length / maxEncryptBlock;
        if (srcData.length % maxEncryptBlock != 0) {
            blocks += 1;
        }
        //然后初始化一个内存足够的字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream(blocks * maxEncryptBlock);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(pubKey));
        for (int offset = 0; offset < srcData.length; offset += maxEncryptBlock) {
            //本段长度，最多 maxEncryptBlock 字节
            int slice = srcData.length - offset;
            if (slice > maxEncryptBlock) {
                slice = maxEncryptBlock;
            }
            //加密本段
            byte[] cache = cipher.doFinal(srcData, offset, slice);
            //将 cache的字节内容写入内存
            baos.write(cache);
        }
        baos.close();
        return baos.toByteArray();
    }
}
