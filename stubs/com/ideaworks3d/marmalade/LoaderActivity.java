// Stand-in for the Marmalade engine's activity (com.ideaworks3d.marmalade.LoaderActivity), which is not here.
// It sets m_Activity and AppHost.activity when created and loads the engine's native side, whose stand-in is
// stubs/native/engine.c, from the path in the system property "engine.library" when that is set.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

import com.jalrorel.sdk.hcadstuff.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LoaderActivity extends Activity {

	/** The running engine activity. */
	public static LoaderActivity m_Activity = null;

	private static boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
		AppHost.activity = this;
		loadEngine();
	}

	/** A library binds to one class loader only, so each loader loads its own copy. */
	private static synchronized void loadEngine() {
		String path = System.getProperty("engine.library");
		if (loaded || path == null || path.isEmpty())
			return;
		try {
			File copy = File.createTempFile("engine", ".so");
			copy.deleteOnExit();
			Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(copy.getAbsolutePath());
			loaded = true;
		} catch (java.io.IOException e) {
			throw new UnsatisfiedLinkError("engine library: " + e);
		}
	}
}
