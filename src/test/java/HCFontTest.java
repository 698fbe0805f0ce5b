import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.jalrorel.game.icerage.Main;
import com.jalrorel.sdk.hcadstuff.ClearTask;
import com.jalrorel.sdk.hcadstuff.Network;

import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HCFontTest {

	private Main main;

	@Before
	public void start() {
		System.clearProperty("engine.calls"); // what the engine stand-in received
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@After
	public void stop() {
		Network.setProperty("", null); // the SDK's shut-down, under its hidden (empty) key
	}

	@Test
	public void activateStartsTheSdkAndReachesTheEngine() {
		new HCFont().HCFontActivate("s", 42);
		assertTrue(Network.getHost() instanceof ClearTask);
		assertTrue(ReflectionHelpers.callStaticMethod(Network.class, "isRunning"));
		assertEquals("LogP AdService started for project 42\nShowMessage\nStart true\n", System.getProperty("engine.calls"));
	}

	@Test
	public void getGivesTheCrcOfTheFirstCertificateOrMinusOne() throws Exception {
		PackageManager pm = main.getPackageManager();
		PackageInfo info = pm.getPackageInfo(main.getPackageName(), 0);
		byte[] cert = {0x30, 0x12, 0x7f, -3, 5};
		info.signatures = new Signature[] {new Signature(cert), new Signature(new byte[] {9})};
		shadowOf(pm).installPackage(info);
		CRC32 crc = new CRC32();
		crc.update(cert);
		assertEquals((int) crc.getValue(), new HCFont().HCFontGet());

		shadowOf(pm).removePackage(main.getPackageName());
		assertEquals(-1, new HCFont().HCFontGet());
	}
}
