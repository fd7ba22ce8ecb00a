/*
 * Exercises SystemManager and the managers it hands out against the service object that
 * SystemServiceInstaller.install() returns, checking both the SDK's return codes and the state
 * that service records. Each test starts from connect(), which installs the service, grants the
 * base permission and blocks until the listener has seen the connected event, so a test's calls
 * run only after the manager is bound. destroy() releases the manager afterwards. Permissions are
 * granted per test through grant(), and reboot shows that a call without its permission is refused
 * with ERROR_NO_PERMSSION.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SystemServiceInstaller.grant;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calsadex.sdk.device.server.system.NetManagerStandIn;
import com.calsadex.sdk.device.server.system.SystemManagerService;
import com.calsadex.sdk.system.HwSecurityManager;
import com.calsadex.sdk.system.SystemInfoManager;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.sdk.system.net.NetManager;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import testutil.StationRule;
import testutil.SystemServiceInstaller;

/** SystemManager and the managers it hands out, bound to the system-manager service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkSystemTest {

	/**
	 * The service the SDK binds to; tests read what it recorded (clock, installed packages, call
	 * list, security and net port) to check what the SDK actually sent.
	 */
	private SystemManagerService service;
	private SystemManager sm;
	private Application app;

	@Before
	public void connect() {
		app = RuntimeEnvironment.getApplication();
		service = SystemServiceInstaller.install();
		grant("ACCESS_CPOSSYSTEM");
		// Copy-on-write so the listener can add events from whichever thread delivers them while
		// waitFor reads the list from the test thread.
		List<Integer> events = new CopyOnWriteArrayList<>();
		// The listener returns 0 for every event; only the event codes are kept.
		sm = SystemManager.getInstance(app, event -> {
			events.add(event);
			return 0;
		});
		// Blocks until EVENT_SERVICE_CONNECTED has arrived, so no test body runs before the
		// manager is bound.
		StationRule.waitFor(() -> events.contains(SystemManager.SystemManagerListener.EVENT_SERVICE_CONNECTED));
	}

	@After
	public void destroy() {
		// Also runs after systemManagerReachesTheService, which has already destroyed sm itself,
		// so destroy is called twice on that manager.
		sm.destroy();
	}

	@Test
	public void systemManagerReachesTheService() throws Exception {
		// reboot is not in this list, so the first reboot call below can be checked for refusal.
		grant("CLOUDPOS_GET_DEVICE_INFO", "CLOUDPOS_SYSTEM_SETTIME", "CLOUDPOS_INSTALL_SILENCE",
				"CLOUDPOS_UNINSTALL_SILENCE", "CLOUDPOS_SHUTDOWN", "CLOUDPOS_SLEEP");
		SystemManager.DeviceInfo info = sm.getDeviceInfo();
		assertEquals("T8000001", info.getSn());
		assertEquals("CPOS-X1", info.getModel());
		assertEquals(1, info.getType());
		assertEquals("HW-8000001", info.getHardwareSN());
		assertEquals("7.1.2", info.getFirmware_os_version());
		assertEquals("", info.getCustomSN(0));

		long time = 1767225600000L;
		assertEquals(0, sm.setTime(time));
		// The service clock keeps running after setTime, so the check allows a 5-second window
		// instead of equality.
		assertTrue(Math.abs(service.currentTimeMillis() - time) < 5000);
		assertEquals(0, sm.setAutoTime(false));
		assertFalse(service.autoTime());

		// Four bytes are enough for install and replace to accept the file; the parent directory
		// is created first because it may not exist in a fresh build tree.
		File apk = new File("target/standin-apks/com.example.fuelmeter.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
		assertEquals(0, sm.install(apk.getPath()));
		assertEquals(0, sm.replace(apk.getPath()));
		// Installing and then replacing the same package leaves a single entry, keyed by package
		// name.
		assertEquals(Collections.singleton("com.example.fuelmeter"), service.installed().keySet());
		assertEquals(0, sm.uninstall("com.example.fuelmeter"));

		// reboot needs its own permission: refused without reaching the service
		assertEquals(SystemManager.ERROR_NO_PERMSSION, sm.reboot());
		grant("CLOUDPOS_REBOOT");
		// After the grant, reboot reaches the service, which records calls in order and appends
		// the argument to sleep, giving "sleep 60000".
		assertEquals(0, sm.reboot());
		assertEquals(0, sm.shutdown());
		assertEquals(0, sm.sleep(60000));
		assertEquals(Arrays.asList("reboot", "shutdown", "sleep 60000"), service.calls());

		// SystemInfoManager needs only the Application; a value set through it is read back
		// unchanged, and an unknown key reads as null, not as an empty string.
		SystemInfoManager infoManager = SystemInfoManager.getInstance(app);
		assertEquals("08", infoManager.getString("INFO_ENUM_KEY"));
		infoManager.setString("INFO_LCD_TYPE", "00000010");
		assertEquals("00000010", infoManager.getString("INFO_LCD_TYPE"));
		assertNull(infoManager.getString("INFO_NO_SUCH_KEY"));

		grant("CLOUDPOS_UPDATE_OTA");
		assertEquals(0, sm.updateOta("/sdcard/update.zip"));
		// Once destroyed, the manager has no service, so updateOta returns -1 instead of throwing.
		sm.destroy();
		assertEquals(-1, sm.updateOta("/sdcard/update.zip")); // no service left: a failure, not a crash
	}

	@Test
	public void hwSecurityManagerKeepsKeysAndCertificates() throws Exception {
		grant("ACCESS_HWSECURITYMANAGER", "CLOUDPOS_SAFE_MODULE_READONLY", "CLOUDPOS_SAFE_MODULE_INJECT",
				"CLOUDPOS_SAFE_MODULE_DELETE");
		// open() returns 0 before the key, certificate and tamper calls; close() at the end also
		// returns 0.
		HwSecurityManager hw = sm.getHwSecurityManager();
		assertEquals(0, hw.open());
		assertEquals(32, hw.getRandom(32).length);

		assertTrue(hw.generateKeyPair("pos-key"));
		byte[] plain = "PIN KEY 0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = hw.doRSAEncrypt("pos-key", plain);
		// RSA output is as long as the modulus, so 256 bytes means the generated pair has a
		// 2048-bit key.
		assertEquals(256, cipher.length);
		assertArrayEquals(plain, hw.doRSADecrypt("pos-key", cipher));
		// Counts the single pair generated above.
		assertEquals(1, hw.queryPrivateKeyCount());
		// a certificate request for that pair: what its public key encrypts, the pair decrypts
		JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(hw.generateCSR("pos-key", "CN=Pump 1"));
		assertEquals("CN=Pump 1", csr.getSubject().toString());
		// PKCS#1 v1.5 padding: ciphertext made outside the SDK with the request's public key must
		// still decrypt under the stored private key.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, csr.getPublicKey());
		assertArrayEquals(plain, hw.doRSADecrypt("pos-key", rsa.doFinal(plain)));

		// The bytes are wrapped as PEM with Base64 between the BEGIN and END lines; asking for
		// FORMAT_DER later must return exactly these bytes.
		byte[] der = { 0x30, (byte) 0x82, 0x01, 0x0A, 0x02, 0x01, 0x01 };
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n";
		assertTrue(hw.injectRootCertificate(HwSecurityManager.CERT_TYPE_APPROOT, pem.getBytes(StandardCharsets.US_ASCII),
				"station-root", HwSecurityManager.FORMAT_PEM));
		assertArrayEquals(der, hw.getCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "station-root", HwSecurityManager.FORMAT_DER));
		assertEquals(1, hw.queryCertCount(HwSecurityManager.CERT_TYPE_APPROOT));
		// Labels come back as bytes; with one certificate stored, they are just that label.
		assertEquals("station-root", new String(hw.queryCertLabels(HwSecurityManager.CERT_TYPE_APPROOT), StandardCharsets.UTF_8));
		assertTrue(hw.deleteCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "station-root"));
		// After deletion, the lookup gives null rather than an empty array.
		assertNull(hw.getCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "station-root", HwSecurityManager.FORMAT_DER));

		assertFalse(hw.isTampered());
		// tamper() changes the service's state, and isTampered then reports true, so the answer is
		// read again rather than kept from the first call.
		service.security().tamper();
		assertTrue(hw.isTampered());
		assertEquals(0, hw.close());
	}

	@Test
	public void netManagerSetsTheEthernetPortAndApn() {
		grant("ACCESS_NETWORKMANAGER");
		NetManager net = sm.getNetManager();
		// The port object inside the service; its public fields show what each NetManager call
		// stored.
		NetManagerStandIn port = service.net();
		assertEquals(0, net.setEthernetEnable(true));
		assertEquals(0, net.setConnectionType(NetManager.ETHERNET_TYPE_STATIC));
		assertEquals(-1, net.setConnectionType(7)); // refused by the SDK
		assertEquals(0, net.setStaticIpAddress("192.168.1.20"));
		assertEquals(0, net.setSubNetMask("255.255.255.0"));
		assertEquals(0, net.setGatewayAddress("192.168.1.1"));
		assertEquals(0, net.setDNSAddress("114.114.114.114"));
		assertEquals("192.168.1.20", net.getStaticIp());
		assertTrue(port.ethernet);
		assertEquals(NetManager.ETHERNET_TYPE_STATIC, port.connectionType);
		assertEquals("255.255.255.0", port.mask);
		assertEquals("192.168.1.1", port.gateway);
		assertEquals("114.114.114.114", port.dns);

		// setDefaultApn takes mcc and mnc from the SIM operator: "46000" splits into mcc "460" and
		// mnc "00".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		assertTrue(net.setDefaultApn("cmnet"));
		assertEquals("cmnet", port.apn.getAsString("apn"));
		assertEquals("460", port.apn.getAsString("mcc"));
		assertEquals("00", port.apn.getAsString("mnc"));
		// "310260" gives mnc "260", so everything after the first three digits is the network
		// code, not a fixed two digits.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
		assertTrue(net.setDefaultApn("cmnet"));
		assertEquals("260", port.apn.getAsString("mnc")); // a three-digit network code
		// Only apn is set; it replaces the value the default APN stored.
		ContentValues apn = new ContentValues();
		apn.put("apn", "cmiot");
		assertTrue(net.setApnConnect(apn));
		assertEquals("cmiot", port.apn.getAsString("apn"));
		// The first argument ends up as the port's route; the boolean is not checked here.
		assertEquals(0, net.setDataNetworkPassageway(1, false));
		assertEquals(1, port.route);
	}
}
