package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void start() {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup();
	}

	@Test
	public void textFieldShowsTitleAndValueAndRefusesALongerValue() {
		TextField f = new TextField("Name", "abc", 5, 0);
		assertEquals("Name", f.getText());
		assertEquals("abc", f.getInputText());
		try {
			new TextField("Name", "abcdef", 5, 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void textFieldInputTypeFollowsItsKind() {
		int text = InputType.TYPE_CLASS_TEXT, number = InputType.TYPE_CLASS_NUMBER;
		int[][] kinds = {
			{ 0, text },
			{ 1, text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
			{ 2, number | InputType.TYPE_NUMBER_FLAG_SIGNED },
			{ 3, InputType.TYPE_CLASS_PHONE },
			{ 4, text | InputType.TYPE_TEXT_VARIATION_URI },
			{ 5, number | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL },
			{ 0x10000, text | InputType.TYPE_TEXT_VARIATION_PASSWORD },
		};
		for (int[] k : kinds) {
			TextField f = new TextField("t", "", 8, k[0]);
			assertEquals("kind " + k[0], k[1], f.editText.getInputType());
			assertTrue(f.editText.isEnabled());
		}
		TextField readOnly = new TextField("t", "", 8, 0x20000);
		assertFalse(readOnly.editText.isEnabled());
		assertFalse(readOnly.editText.isFocusable());
	}

	@Test
	public void dialogShowsHidesAndTakesItsTitle() {
		SignatureField d = new SignatureField("First", "", 4, 0);
		d.showDialog();
		assertTrue(d.dialog.isShowing());
		d.setTitle("Second");
		assertEquals("Second", shadowOf(d.dialog).getTitle().toString());
		d.hideDialog();
		assertFalse(d.dialog.isShowing());
	}

	@Test
	public void buttonsGoToTheirPositionAndReachTheListener() {
		SignatureField d = new SignatureField("T", "", 4, 0);
		Command a = new Command("a", 4, 0), b = new Command("b", 4, 0), c = new Command("c", 4, 1);
		d.addButton(a);
		d.addButton(b);
		d.addButton(c);
		assertSame(c, d.buttonBar.getChildAt(1).getTag());
		d.removeButton(c);
		assertEquals(2, d.buttonBar.getChildCount());
		assertSame(b, d.buttonBar.getChildAt(1).getTag());
		final List<Command> got = new ArrayList<Command>();
		d.commandListener = got::add;
		d.buttonBar.getChildAt(1).performClick();
		assertEquals(1, got.size());
		assertSame(b, got.get(0));
	}

	@Test
	public void alignmentFlagsGiveGravity() {
		TextField f = new TextField("Label", "", 4, 0);
		TextView label = (TextView) ((ViewGroup) f.getView()).getChildAt(0);
		f.setAlignment(2 | 0x20);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, label.getGravity());
		f.setAlignment(1 | 0x10);
		assertEquals(Gravity.LEFT | Gravity.TOP, label.getGravity());
		f.setAlignment(3 | 0x30);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, label.getGravity());
	}
}
