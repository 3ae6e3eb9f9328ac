package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with a 128-bit AES key kept in an app-private file named by the subclass.
 * Ciphertext is uppercase hex.
 */
public abstract class EncryptedStore
{
  private Context context;

  public EncryptedStore(Context paramContext)
  {
    this.context = paramContext;
  }

  // Decrypts a hex string with the given key; returns null on failure.
  public static String decryptWithKey(String paramString, byte[] key)
  {
    String str = null;
    try {
      // The key bytes must be a valid AES key length, or null is returned.
      byte[] arrayOfByte = aesDecrypt(key, hexToBytes(paramString));
      str = new String(arrayOfByte);
    } catch (Exception localException) {
    }
    return str;
  }

  // Returns null on failure.
  public final String encrypt(String paramString)
  {
    String str = null;
    try
    {
      // The key file is created on first use if missing.
      byte[] arrayOfByte1 = loadKey(Boolean.valueOf(true));
      // Uses the platform default charset; decryption builds the String the same way.
      byte[] arrayOfByte2 = paramString.getBytes();
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, "AES");
      // "AES" without mode or padding uses the provider default. Encryption and decryption must
      // keep the same transformation string, or stored data will not decrypt.
      Cipher localCipher = Cipher.getInstance("AES");
      // 1 is Cipher.ENCRYPT_MODE.
      localCipher.init(1, localSecretKeySpec);
      str = toHex(localCipher.doFinal(arrayOfByte2));
    } catch (Exception localException) {
    }
    return str;
  }

  // Generate a new key and store it, overwriting any existing key.
  public final FileInputStream createKeyFile() throws IOException, NoSuchAlgorithmException {
    KeyGenerator localKeyGenerator = KeyGenerator.getInstance("AES");
    SecureRandom localSecureRandom = SecureRandom.getInstance("SHA1PRNG");
    localSecureRandom.setSeed(localSecureRandom.generateSeed(16));
    localKeyGenerator.init(128, localSecureRandom);
    SecretKey localSecretKey = localKeyGenerator.generateKey();

    // These are the raw AES key bytes.
    byte[] bb = localSecretKey.getEncoded();

    FileOutputStream out = null;
    // 0 is Context.MODE_PRIVATE. The file is replaced whole, so data encrypted under the old key
    // can no longer be decrypted.
    out = this.context.openFileOutput(getKeyFileName(), 0);
    try {
      out.write(bb);
    } finally {
      out.close();
    }
    return this.context.openFileInput(getKeyFileName());
  }

  public abstract String getKeyFileName();

  public final String decryptStored(String paramString) {
    String str = null;
    try {
      // Decryption never creates a key. Without a key file it returns null.
      byte[] arrayOfByte1 = loadKey(Boolean.valueOf(false));

      byte[] arrayOfByte2 = hexToBytes(paramString);

      byte[] arrayOfByte3 = aesDecrypt(arrayOfByte1, arrayOfByte2);
      str = new String(arrayOfByte3);
    } catch (Exception localException) {
    }
    return str;
  }

  private byte[] loadKey(Boolean createIfNeeded) throws Exception {
    FileInputStream localFileInputStream = null;
    try {
      localFileInputStream = this.context.openFileInput(getKeyFileName());
    } catch (FileNotFoundException localFileNotFoundException) {
      if (createIfNeeded.booleanValue())
        localFileInputStream = createKeyFile();
      if (localFileInputStream == null)
        throw new Exception();
    }
    // Reads 16 bytes, matching the 128-bit key written by createKeyFile.
    byte[] arrayOfByte = new byte[16];
    localFileInputStream.read(arrayOfByte);
    localFileInputStream.close();
    return arrayOfByte;
  }

  private static byte[] aesDecrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1, "AES");
    Cipher localCipher = Cipher.getInstance("AES");
    // 2 is Cipher.DECRYPT_MODE.
    localCipher.init(2, localSecretKeySpec);
    return localCipher.doFinal(paramArrayOfByte2);
  }

  public static byte[] hexToBytes(String paramString) {
    // Two hex characters per byte, either case, e.g. "0AFF" gives {0x0A, (byte)0xFF}. An odd
    // trailing character is ignored.
    byte[] arrayOfByte = new byte[paramString.length() / 2];
    for (int i = 0; i < arrayOfByte.length; i++) {
      arrayOfByte[i] = Integer.valueOf(paramString.substring(i * 2, i * 2 + 2), 16).byteValue();
    }
    return arrayOfByte;
  }

  public static String toHex(byte[] paramArrayOfByte)
  {
    // Null input gives an empty string rather than an exception.
    if (paramArrayOfByte == null) {
      return "";
    }

    StringBuffer stringBuffer = new StringBuffer(paramArrayOfByte.length * 2);
    String str = "0123456789ABCDEF";
    for (int i = 0; i < paramArrayOfByte.length; i++) {
      // Emits the high nibble, then the low one. The mask drops sign extension, so byte -1 gives
      // "FF".
      stringBuffer.append(str.charAt(paramArrayOfByte[i] >> 4 & 0xF)).append(str.charAt(paramArrayOfByte[i] & 0xF));
    }
    return stringBuffer.toString();
  }
}
