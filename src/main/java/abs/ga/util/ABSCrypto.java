/*
 * Encrypts password strings with a password-based cipher and returns them as Base64 text. A lazily
 * built singleton holds one cipher, set up for encryption with a fixed algorithm, salt and
 * iteration count. The public static entry point fetches that instance and delegates to it.
 */
package abs.ga.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class ABSCrypto {
    private Cipher pwdEncoderCipher = null;
    private static ABSCrypto absCrypto = null;

    /**
     * Synchronized so concurrent first calls build and initialise a single instance.
     */
    private static synchronized ABSCrypto getInstance() throws Exception
    {
        if(absCrypto == null){
            absCrypto = new ABSCrypto();
            absCrypto.initCipherForPWDInternal();
        }
        return absCrypto;
    }

    private void initCipherForPWDInternal() throws Exception{
        String algorithm = "PBEWithMD5AndDES";
        byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        int iterations = 542;

        initCipherForPWDInternal(algorithm,salt,iterations);
    }

    /**
     * Derives the key from a fixed passphrase through the key factory, then initialises the shared
     * encrypt cipher with the salt and iteration count; decrypting needs the same key and
     * parameters.
     */
    private void initCipherForPWDInternal(String algorithm,byte[] salt,int iterations) throws Exception{
        char[] passwordChars = "PASSWORD".toCharArray();
        PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars);
        SecretKeyFactory keyFact = SecretKeyFactory.getInstance(algorithm);
        SecretKey key = keyFact.generateSecret(pbeKeySpec);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterations);
        pwdEncoderCipher = Cipher.getInstance(algorithm);
        pwdEncoderCipher.init(Cipher.ENCRYPT_MODE,key, pbeParamSpec);
        Cipher pwdDecoderCipher = Cipher.getInstance(algorithm);
        pwdDecoderCipher.init(Cipher.DECRYPT_MODE,key, pbeParamSpec);
    }

    /**
     * Synchronized because the one cipher is shared and Cipher objects are not thread-safe;
     * doFinal resets it, so each call encrypts on its own. Null input returns null and empty input
     * returns empty without encrypting; anything else is encrypted as UTF-8 bytes and Base64
     * encoded without line breaks.
     */
    private synchronized String encryptPasswordInternal(String input) throws Exception{
        if(input == null) return null;

        if(input.equals(""))
            return "";

        byte[] utf8Result = input.getBytes("UTF8");
        byte[] encryptedBytes = pwdEncoderCipher.doFinal(utf8Result);

        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    public static String encryptPassword(String password) throws Exception{
        return getInstance().encryptPasswordInternal(password);
    }
}
