/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and carries the ciphertext as an uppercase
 * hex string, and reverses that. Both directions derive the key and the IV from the same ASCII
 * bytes of the key string, so decode needs exactly the key that encode used. Any failure is
 * printed and reported as null.
 */
package com.fenvinor.applibs.common.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {

    public final static String desKey = "YOUR_DES_KEY";//DES加密的密钥
    public final static String ALGORITHM_DES = "DES/CBC/PKCS5Padding";//加解密算法/工作模式/填充方式

    /**
     * DES加密字符串
     *
     * @param key  加密密钥，长度不能够小于8位
     * @param data 待加密字符串
     * @return 成功则返回加密后的字符串，失败则返回null
     */
    public static String encode(String key, String data) {
        if (data == null)
            return null;
        try {
            // DESKeySpec uses the first 8 bytes; a shorter key throws, and the method then returns
            // null.
            byte[] bt = key.getBytes(Charset.forName("US-ASCII"));
            DESKeySpec dks = new DESKeySpec(bt);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(dks);
            // The IV is the same first 8 key bytes, which decode repeats to reverse this.
            IvParameterSpec iv = new IvParameterSpec(bt, 0, 8);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] utf8text = data.getBytes("utf-8");
            return byte2String(cipher.doFinal(utf8text));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES解密字符串
     *
     * @param key  解密密钥，长度不能够小于8位
     * @param data 待解密字符串
     * @return 成功则返回解密后的字符串，失败则返回null
     */
    public static String decode(String key, String data) {
        if (data == null)
            return null;
        try {
            byte[] bt = key.getBytes(Charset.forName("US-ASCII"));
            DESKeySpec dks = new DESKeySpec(bt);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(dks);
            IvParameterSpec iv = new IvParameterSpec(bt, 0, 8);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The hex text is turned back into bytes before decryption, and the plaintext is built
            // with the platform's default charset. Odd-length or non-hex input throws and yields
            // null.
            return new String(cipher.doFinal(byte2hex(data.getBytes("utf-8"))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * encode byte[] to a hex string
     */
    private static String byte2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // 将每个字节与0xFF进行与运算，再借助于Integer转化为16进制
                tmp = Integer.toHexString(0xFF & bytes[i]);
                if (tmp.length() == 1) {// 每个字节用2个16进制位表示
                    sb.append("0");
                }
                sb.append(tmp);
            }
            // Example: bytes 10 and -5 become "a" padded to "0a" and "fb", which are joined and
            // uppercased to "0AFB".
            return sb.toString().toUpperCase();
        } else {
            // Null or empty input gives an empty string.
            return "";
        }
    }

    /**
     * 将16进制字符串表示转为byte数组
     */
    private static byte[] byte2hex(byte[] b) {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException();// 长度不是偶数时抛出异常
        byte[] b2 = new byte[b.length / 2];
        // Reads the input as ASCII hex digits, two at a time. Example: "0AFB" gives 10 and 251,
        // and the cast turns 251 into -5.
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

}
