package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calsadex.sdk.device.server.system.SystemManagerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/**
 * Sibling of {@link DeviceServiceInstaller}: makes binding the terminal's SystemManagerService
 * (com.calsadex.sdk.device.server/.SystemManagerService) reach the stand-in's binder, and grants the
 * app terminal permissions its manifest does not ask for, as the terminal's installer would for an
 * app that holds them (the SDK asks PackageManager.checkPermission, which reads the package's
 * requested and granted permissions).
 */
public final class SystemServiceInstaller {

	public static final ComponentName SERVICE = new ComponentName(DeviceServiceInstaller.PACKAGE,
			DeviceServiceInstaller.PACKAGE + ".SystemManagerService");

	private SystemServiceInstaller() {
	}

	/** Starts the system-manager service stand-in and makes binds reach it. */
	public static SystemManagerService install() {
		SystemManagerService service = new SystemManagerService();
		service.onCreate();
		new ShadowApplication().setComponentNameAndServiceForBindService(SERVICE,
				service.onBind(new Intent().setComponent(SERVICE)));
		return service;
	}

	/** Grants the app these permissions (short names: "CLOUDPOS_CASH" is android.permission.CLOUDPOS_CASH). */
	public static void grant(String... names) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] perms = info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
		int[] flags = info.requestedPermissionsFlags == null ? new int[perms.length] : info.requestedPermissionsFlags;
		for (String name : names) {
			String perm = "android.permission." + name;
			int i = Arrays.asList(perms).indexOf(perm);
			if (i < 0) {
				perms = Arrays.copyOf(perms, perms.length + 1);
				flags = Arrays.copyOf(flags, flags.length + 1);
				i = perms.length - 1;
				perms[i] = perm;
			}
			flags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
		}
		info.requestedPermissions = perms;
		info.requestedPermissionsFlags = flags;
	}
}
