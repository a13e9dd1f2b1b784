import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.servlet.http.HttpServletRequest;

/**
 * The CAS side of the channel to an application. A request carries a fresh AES key sealed with
 * the server's RSA public key (its length as an int, then the sealed key) and the Java-serialized
 * object encrypted with that AES key; the reply is encrypted with the same AES key.
 */
public class CryptServer {
	static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final String AES = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private final Key serverSecretKey;
	private SecretKey sessionKey;

	public CryptServer(String serverSecretKeyPath) throws IOException {
		serverSecretKey = readKey(serverSecretKeyPath);
	}

	public Object getDecryptedObject(HttpServletRequest req)
			throws IOException, GeneralSecurityException, ClassNotFoundException {
		DataInputStream in = new DataInputStream(req.getInputStream());
		byte[] sealedKey = new byte[in.readInt()];
		in.readFully(sealedKey);
		Cipher rsa = Cipher.getInstance(RSA);
		rsa.init(Cipher.UNWRAP_MODE, serverSecretKey);
		sessionKey = (SecretKey) rsa.unwrap(sealedKey, "AES", Cipher.SECRET_KEY);
		return open(sessionKey, in.readAllBytes());
	}

	public byte[] getCryptedStream(Object o) throws IOException, GeneralSecurityException {
		return seal(sessionKey, o);
	}

	/** Reads a Java-serialized key object from a file. */
	static Key readKey(String path) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return (Key) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/** Serializes o and encrypts it with key: a random IV, then the cipher text. */
	static byte[] seal(SecretKey key, Object o) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
			out.writeObject(o);
		}
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance(AES);
		aes.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		sealed.write(iv);
		sealed.write(aes.doFinal(plain.toByteArray()));
		return sealed.toByteArray();
	}

	static Object open(SecretKey key, byte[] sealed)
			throws IOException, GeneralSecurityException, ClassNotFoundException {
		Cipher aes = Cipher.getInstance(AES);
		aes.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
		byte[] plain = aes.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
			return in.readObject();
		}
	}
}
