/*
 * Stand-in for OpenIAB's log switch (org.onepf.oms.util.Logger), which no registry serves.
 */
package org.onepf.oms.util;

public class Logger {

	private static boolean loggable = false;

	public static void setLoggable(boolean on) {
		loggable = on;
	}
}
