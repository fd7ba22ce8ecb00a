// Stand-in for the POS terminal's hardware security module (IHwSecurityManager), which these machines lack.
package com.calsadex.sdk.device.server.system;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * A security module: RSA key pairs made and kept inside it by label (java.security, 2048 bits,
 * PKCS#1 padding; encrypt uses the pair's public key, decrypt its private key), certificates kept by
 * type and label (PEM in, format 0, is stored as its DER bytes; getCertificate gives DER or PEM),
 * random bytes from SecureRandom (1 to 10240), and a tamper flag ({@link #tamper()}, cleared by
 * clearDefenderStatus). Keys and certificates need the module open. Label lists are the labels
 * joined by ',' in UTF-8. A CSR is a PKCS#10 request in DER (Bouncy Castle) for the key pair under
 * the label, with the given distinguished name as subject, signed SHA-256 with RSA by its private key.
 */
public class HwSecurityStandIn extends IHwSecurityManager.Stub {

	private static final int CERT_TYPE_PUBLICKEY = 2;

	private final Map<String, KeyPair> keyPairs = new TreeMap<>();
	private final Map<String, byte[]> certs = new TreeMap<>();
	private final SecureRandom random = new SecureRandom();
	private boolean opened;
	private boolean tampered;
	private boolean defender = true;

	/** Someone opens the case. */
	public synchronized void tamper() {
		if (defender) {
			tampered = true;
		}
	}

	@Override
	public synchronized int open() {
		opened = true;
		return 0;
	}

	@Override
	public synchronized int close() {
		opened = false;
		return 0;
	}

	@Override
	public synchronized boolean isTampered() {
		return tampered;
	}

	@Override
	public synchronized boolean injectRootCertificate(int certType, byte[] cert, String label, int format) {
		byte[] der = der(cert, format);
		if (!opened || der == null || label == null) {
			return false;
		}
		certs.put(certType + ":" + label, der);
		return true;
	}

	@Override
	public synchronized boolean injectPublicKeyCertificate(byte[] cert, String label, String privateKeyLabel, int format) {
		if (!keyPairs.containsKey(privateKeyLabel)) {
			return false;
		}
		return injectRootCertificate(CERT_TYPE_PUBLICKEY, cert, label, format);
	}

	@Override
	public synchronized byte[] getCertificate(int certType, String label, int format) {
		byte[] der = opened ? certs.get(certType + ":" + label) : null;
		if (der == null || format == 1) {
			return der;
		}
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
		return pem.getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public synchronized boolean deleteCertificate(int certType, String label) {
		return opened && certs.remove(certType + ":" + label) != null;
	}

	@Override
	public synchronized boolean deleteKeyPair(String label) {
		return opened && keyPairs.remove(label) != null;
	}

	@Override
	public synchronized boolean generateKeyPair(String label) {
		if (!opened || label == null) {
			return false;
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048, random);
			keyPairs.put(label, generator.generateKeyPair());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public synchronized byte[] generateCSR(String label, String dn) {
		KeyPair pair = opened ? keyPairs.get(label) : null;
		if (pair == null || dn == null) {
			return null;
		}
		try {
			return new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), pair.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized byte[] doRSAEncrypt(String alias, byte[] plain) {
		return rsa(alias, Cipher.ENCRYPT_MODE, plain);
	}

	@Override
	public synchronized byte[] doRSADecrypt(String alias, byte[] cipherText) {
		return rsa(alias, Cipher.DECRYPT_MODE, cipherText);
	}

	@Override
	public synchronized byte[] getRandom(int size) {
		if (size <= 0 || size > 10 * 1024) {
			return null;
		}
		byte[] b = new byte[size];
		random.nextBytes(b);
		return b;
	}

	@Override
	public synchronized byte[] queryPrivateKeyLabels() {
		return String.join(",", keyPairs.keySet()).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public synchronized byte[] queryCertLabels(int certType) {
		StringBuilder sb = new StringBuilder();
		for (String key : certs.keySet()) {
			if (key.startsWith(certType + ":")) {
				sb.append(sb.length() > 0 ? "," : "").append(key.substring(key.indexOf(':') + 1));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public synchronized int queryPrivateKeyCount() {
		return keyPairs.size();
	}

	@Override
	public synchronized int queryCertCount(int certType) {
		int n = 0;
		for (String key : certs.keySet()) {
			if (key.startsWith(certType + ":")) {
				n++;
			}
		}
		return n;
	}

	@Override
	public synchronized int clearDefenderStatus() {
		tampered = false;
		return 0;
	}

	@Override
	public synchronized int enableDefender(int enable) {
		defender = enable != 0;
		return 0;
	}

	private byte[] rsa(String alias, int mode, byte[] data) {
		KeyPair pair = opened ? keyPairs.get(alias) : null;
		if (pair == null || data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? pair.getPublic() : pair.getPrivate());
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** The DER bytes of a certificate given as DER (format 1) or PEM (format 0); null if not that. */
	private static byte[] der(byte[] cert, int format) {
		if (cert == null || cert.length == 0) {
			return null;
		}
		if (format == 1) {
			return cert.clone();
		}
		String pem = new String(cert, StandardCharsets.US_ASCII).trim();
		String begin = "-----BEGIN CERTIFICATE-----";
		String end = "-----END CERTIFICATE-----";
		if (format != 0 || !pem.startsWith(begin) || !pem.endsWith(end)) {
			return null;
		}
		try {
			return Base64.getMimeDecoder().decode(pem.substring(begin.length(), pem.length() - end.length()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
