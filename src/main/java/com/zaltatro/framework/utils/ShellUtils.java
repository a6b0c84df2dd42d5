/*
 * Probes for root by starting su, sending it an echo and exit, and reading its exit status.
 */
package com.zaltatro.framework.utils;

import java.io.DataOutputStream;

public class ShellUtils {

	/** True when "su" runs a command successfully. */
	public static boolean checkRootPermission() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("echo root\nexit\n");
			os.flush();
			os.close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			// Any failure, such as su not existing, counts as no root.
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
