/*
 * Robolectric tests of the notepad list and editor, reached from the main screen's notepad button.
 * Each editor is started from the intent the list launched for a result. Every save hands the
 * editor's result back, then pauses and resumes the list so it queries again.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.notepad.NotepadActivity;
import com.eldavik.starbuckscardpro.notepad.NotepadListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

	private ActivityController<NotepadListActivity> listController;
	private NotepadListActivity list;

	@Before
	public void setUp() {
		Ui.paid();
		Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		final MainActivity main = Ui.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.btnNotepad).performClick();
		listController = Robolectric.buildActivity(NotepadListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		list = listController.get();
	}

	/**
	 * Starts the editor from the list's pending started-for-result intent; peeking leaves that
	 * intent in place.
	 */
	private NotepadActivity editor() {
		return Ui.start(NotepadActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent);
	}

	/**
	 * The save button must finish the editor at once; the result is then handed back and the list
	 * is reloaded.
	 */
	private void save(NotepadActivity editor, String title, String content) {
		((TextView) editor.findViewById(R.id.title)).setText(title);
		((TextView) editor.findViewById(R.id.content)).setText(content);
		editor.findViewById(R.id.ab_action1).performClick();
		assertTrue(editor.isFinishing());
		Ui.returnResult(list, editor);
		listController.pause().resume();
	}

	private String title(int position) {
		final ListView notes = list.getListView();
		return ((TextView) notes.getAdapter().getView(position, null, notes).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void notesAreWrittenListedEditedAndDeleted() {
		// The list was empty, so it already opened an editor on its own; only the second note
		// needs the add button.
		save(editor(), "Order", "Tall latte");
		list.findViewById(R.id.ab_action1).performClick();
		// A blank title is listed as "Untitled note".
		save(editor(), "  ", "Pick up beans");
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals("Order", title(0));
		assertEquals("Untitled note", title(1));

		final long id = list.getListView().getAdapter().getItemId(0);
		list.getListView().performItemClick(null, 0, id);
		final NotepadActivity edit = editor();
		assertEquals("Tall latte", Ui.text(edit, R.id.content));
		save(edit, "Morning order", "Grande latte");
		assertEquals("Morning order", title(0));

		// Deletes the first note through its context menu and confirms with the positive button.
		list.onContextItemSelected(Ui.contextItem(R.id.menu_delete, id));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getListView().getAdapter().getCount());
		assertEquals("Untitled note", title(0));
	}

	@Test
	public void leavingTheFirstEmptyNoteClosesTheEmptyListToo() {
		// Leaving the first editor through the app icon cancels it, and the still-empty list then
		// finishes as well.
		final NotepadActivity editor = editor();
		editor.findViewById(R.id.ab_app_icon).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		Ui.returnResult(list, editor);
		assertTrue(list.isFinishing());
	}
}
