import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The application side of the channel to CAS (see CryptServer): each request gets a fresh AES
 * key, sealed with the server's public key, and the reply is opened with that key. The client's
 * secret key is not needed by this exchange.
 */
public class CryptClient {
	private final Key serverPublicKey;
	private SecretKey sessionKey;

	public CryptClient(String clientID, String clientSecretKeyPath, String serverPublicKeyPath)
			throws IOException {
		serverPublicKey = CryptServer.readKey(serverPublicKeyPath);
	}

	public byte[] getCryptedStream(Object o) throws IOException, GeneralSecurityException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		sessionKey = generator.generateKey();
		Cipher rsa = Cipher.getInstance(CryptServer.RSA);
		rsa.init(Cipher.WRAP_MODE, serverPublicKey);
		byte[] sealedKey = rsa.wrap(sessionKey);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(sealedKey.length);
		out.write(sealedKey);
		out.write(CryptServer.seal(sessionKey, o));
		return bytes.toByteArray();
	}

	public Object getDecryptedObject(byte[] data)
			throws IOException, GeneralSecurityException, ClassNotFoundException {
		return CryptServer.open(sessionKey, data);
	}
}
