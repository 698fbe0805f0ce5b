/*
 * Callback gamepadActivity invokes whenever an input device is added, changed or removed.
 */
package source.android;

public interface gamepadNotifier {
	public void gamepadReStart();
}
