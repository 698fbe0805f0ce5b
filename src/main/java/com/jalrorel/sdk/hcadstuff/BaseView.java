package com.jalrorel.sdk.hcadstuff;

import java.util.Vector;

/**
 * Base of the shown views: a title, the buttons (commands) and the listener they report to.
 */
public abstract class BaseView {
	/** Path of the data that readData loads by default */
	public static Object defaultPath = new RegistryPath("", 0);

	/** Told when a button of the view is clicked */
	public interface CommandListener {
		void onCommand(Command command);
	}

	protected String title = null;
	protected CommandListener commandListener = null;
	protected int width = 0;
	protected int height = 0;
	private final Vector<Command> commands = new Vector<Command>();

	public void addButton(Command button) {
		if (!commands.contains(button)) commands.addElement(button);
	}

	public void removeButton(Command button) {
		commands.removeElement(button);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	protected void showDialog() {
	}

	protected void hideDialog() {
	}

	public void onError(Exception ex) {
	}

	/**
	 * The value stored under StorageKeys.dataKey at the given RegistryPath.
	 */
	protected Object readData(Object path) {
		return RegistryPath.load(((RegistryPath)path).getPath()).get(StorageKeys.dataKey);
	}
}
