/*
 * Encrypts and decrypts strings with AES, using a 16-byte key kept in an app-private file whose
 * name each subclass supplies through getKeyFileName. encrypt loads the key, creating and storing
 * a new one if the file is missing, and returns the ciphertext as uppercase hex; decryptStored
 * uses only an existing key and reverses that. Both swallow every failure and return null.
 * decryptWithKey and the hex helpers work without an instance and take the key from the caller.
 */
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

public abstract class EncryptedStore
{
  private Context context;

  public EncryptedStore(Context context)
  {
    this.context = context;
  }

  // Decrypts a hex string with the given key; returns null on failure.
  public static String decryptWithKey(String hex, byte[] key)
  {
    String text = null;
    try {
      byte[] decrypted = aesDecrypt(key, hexToBytes(hex));
      text = new String(decrypted);
    } catch (Exception e) {
    }
    return text;
  }

  // Returns null on failure.
  public final String encrypt(String text)
  {
    String hex = null;
    try
    {
      byte[] key = loadKey(true);
      // Uses the platform default charset, as do the String constructions on decryption, so both
      // sides agree only when the charset is the same.
      byte[] plain = text.getBytes();
      SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      hex = toHex(cipher.doFinal(plain));
    } catch (Exception e) {
    }
    return hex;
  }

  // Generate a new key and store it, overwriting any existing key.
  public final FileInputStream createKeyFile() throws IOException, NoSuchAlgorithmException {
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    random.setSeed(random.generateSeed(16));
    // 128 bits gives the 16-byte key that loadKey reads back.
    keyGenerator.init(128, random);
    SecretKey secretKey = keyGenerator.generateKey();

    // These are the raw AES key bytes.
    byte[] bb = secretKey.getEncoded();

    FileOutputStream out = null;
    // The file is replaced whole, so data encrypted under the old key can no longer be decrypted.
    out = this.context.openFileOutput(getKeyFileName(), Context.MODE_PRIVATE);
    try {
      out.write(bb);
    } finally {
      out.close();
    }
    // Returns a new stream over the file just written, so loadKey reads a new key the same way as
    // an existing one; the caller closes it.
    return this.context.openFileInput(getKeyFileName());
  }

  public abstract String getKeyFileName();

  public final String decryptStored(String hex) {
    String text = null;
    try {
      byte[] key = loadKey(false);

      byte[] encrypted = hexToBytes(hex);

      byte[] decrypted = aesDecrypt(key, encrypted);
      text = new String(decrypted);
    } catch (Exception e) {
    }
    return text;
  }

  /**
   * With createIfNeeded false, a missing file raises a plain Exception, which decryptStored turns
   * into null. Reads at most 16 bytes in one call.
   */
  private byte[] loadKey(boolean createIfNeeded) throws Exception {
    FileInputStream in = null;
    try {
      in = this.context.openFileInput(getKeyFileName());
    } catch (FileNotFoundException e) {
      if (createIfNeeded)
        in = createKeyFile();
      // A null stream is possible only when creation was not requested, since createKeyFile either
      // returns a stream or throws.
      if (in == null)
        throw new Exception();
    }
    byte[] key = new byte[16];
    in.read(key);
    in.close();
    return key;
  }

  private static byte[] aesDecrypt(byte[] key, byte[] data)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, keySpec);
    return cipher.doFinal(data);
  }

  public static byte[] hexToBytes(String hex) {
    // Takes two hex digits per byte and ignores an odd trailing digit, so "0A1" gives the single
    // byte 0x0A. Values above 7F wrap to negative bytes ("FF" becomes -1), and a non-hex pair
    // throws NumberFormatException.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
    }
    return bytes;
  }

  public static String toHex(byte[] bytes)
  {
    // A null array gives an empty string, not null.
    if (bytes == null) {
      return "";
    }

    StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
    String digits = "0123456789ABCDEF";
    for (int i = 0; i < bytes.length; i++) {
      // The shift followed by the mask keeps each nibble in 0..15 even for negative bytes: -1 >> 4
      // is still -1, and & 0xF gives 15, so the byte prints as "FF".
      stringBuffer.append(digits.charAt(bytes[i] >> 4 & 0xF)).append(digits.charAt(bytes[i] & 0xF));
    }
    return stringBuffer.toString();
  }
}
