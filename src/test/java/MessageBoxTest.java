import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.jalrorel.game.icerage.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	private Main main;

	@Before
	public void start() {
		System.clearProperty("engine.calls"); // what the engine stand-in received
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void twoButtonsReportOneForTheFirstAndZeroForTheSecondOrCancel() {
		AlertDialog dialog = show("Quit?", "Yes#No", 1);
		assertEquals("Quit?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		show("Quit?", "Yes#No", 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		show("Quit?", "Yes#No", 1).cancel();
		idle();
		assertEquals("MessageBoxComplete 1\nMessageBoxComplete 0\nMessageBoxComplete 0\n", System.getProperty("engine.calls"));
	}

	@Test
	public void aListReportsTheIndexClicked() {
		AlertDialog dialog = show("Pick one", "Red#Green#Blue", 0);
		assertEquals("Pick one", shadowOf(dialog).getTitle().toString());
		assertEquals(3, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(2);
		idle();
		assertEquals("MessageBoxComplete 2\n", System.getProperty("engine.calls"));
		// two items: the text is the title too, so the list shows under it
		dialog = show("Pick one", "Red#Green", 0);
		assertEquals("Pick one", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.getListView().isShown());
	}

	@Test
	public void aFinishingActivityShowsNothing() {
		main.finish();
		assertEquals(0, new MessageBox().MessageBox("Quit?", "Yes#No", 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static AlertDialog show(String message, String titles, int type) {
		assertEquals(0, new MessageBox().MessageBox(message, titles, type));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
