/*
 * Seeds the saved history with three entries through MainActivity's static list and saveHistory.
 * It then empties that list, so every screen must read the entries back from storage. The history
 * screen is opened the way a user opens it: through the toolbar's history item and the intent
 * MainActivity starts for a result. Helpers find cards by adapter position, read text views, reach
 * the contextual bar's menu, and check persistence by creating another MainActivity, which reloads
 * the static list. Every action is followed by a second of looper time, so posted work and
 * snackbars settle before the assertions.
 */
package com.gmail.viertelstein.passwordgenerator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The history screen's jobs, opened from MainActivity's menu as a user opens it, with three saved
 * entries, on a screen that shows all three cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HistoryActivityTest {

    /**
     * The activity that opens the history screen and later receives its result; setUp builds a new
     * one for each test.
     */
    private MainActivity main;
    /**
     * Set by openHistory, so the retrieve test can hand this same request intent back to
     * receiveResult.
     */
    private Intent historyIntent;

    @Before
    public void setUp() throws Exception {
        // the snackbar manager is static and outlives the activities of an earlier test
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        // The field is private and static, so access must be opened, and set takes null as its
        // instance; writing null drops the manager an earlier test left behind.
        manager.setAccessible(true);
        manager.set(null, null);

        // getHistory returns the live static list, and the entries are added with timestamps 3000,
        // 2000 and 1000 ms, the order the cards are later expected to show.
        List<Configuration> history = MainActivity.getHistory();
        history.clear();
        history.add(entry("Newest333", 3000, true));
        history.add(entry("Middle22", 2000, false));
        history.add(entry("Oldest1", 1000, false));
        MainActivity.saveHistory(RuntimeEnvironment.getApplication());
        // Clearing after the save means the three entries can reach the history screen only
        // through storage.
        history.clear();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds an entry whose length fields follow its password: Newest333 gives nine span colours
     * and progress 9, which the retrieve test expects on the seek bar. The flag switches
     * punctuation, no vowels, unambiguous, other characters (as §), unique and symbol space
     * together, while digits, upper and lower letters are always on.
     */
    static Configuration entry(String password, long time, boolean flags) {
        Configuration configuration = new Configuration();
        configuration.password = password;
        // Collections.nCopies returns an immutable list, so it is copied into an ArrayList of one
        // colour per character.
        configuration.spanColors = new ArrayList<>(Collections.nCopies(password.length(), 0xFF1565C0));
        configuration.seekbarProgress = password.length();
        configuration.hasDigits = true;
        configuration.hasUpperAlpha = true;
        configuration.hasLowerAlpha = true;
        configuration.hasPunctuation = flags;
        configuration.hasNoVowels = flags;
        configuration.hasUnambiguousCharacters = flags;
        configuration.hasOtherCharacters = flags;
        configuration.otherCharacters = flags ? "§" : "";
        configuration.hasUniqueCharacters = flags;
        configuration.showsSymbolSpace = flags;
        configuration.timestamp = new Date(time);
        return configuration;
    }

    private static void idle() {
        // Advances the main looper's clock by a second and runs every task that falls due, so
        // delayed posts and snackbar animations also complete.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    private HistoryActivity openHistory() {
        // Robolectric records the start instead of launching it, so the recorded intent is taken
        // and HistoryActivity is built from it; getNextStartedActivityForResult gives null if the
        // menu item started nothing.
        toolbarMenu(main).performIdentifierAction(R.id.item_history, 0);
        historyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup().get();
        // Idling after setup lets the adapter bind the cards and the count snackbar appear before
        // any test reads them.
        idle();
        return history;
    }

    private static View card(HistoryActivity history, int position) {
        RecyclerView recycler = history.findViewById(R.id.history_recycler);
        // findViewHolderForAdapterPosition gives null for a card not laid out, so every position
        // read here must fit on the configured screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> passwords(List<Configuration> configurations) {
        List<String> passwords = new ArrayList<>();
        for (Configuration configuration : configurations) {
            passwords.add(configuration.password);
        }
        return passwords;
    }

    // the saved history, as a restarted app reads it back
    private static List<String> saved() {
        // Creating a new MainActivity reloads the static list from storage, so the passwords
        // listed are the saved ones.
        Robolectric.buildActivity(MainActivity.class).create();
        return passwords(MainActivity.getHistory());
    }

    private static ActionBarContextView actionModeBar(HistoryActivity history) {
        return history.findViewById(R.id.action_context_bar);
    }

    private static Menu actionModeMenu(HistoryActivity history) {
        ViewGroup bar = actionModeBar(history);
        // The contextual bar holds a title and an ActionMenuView; the loop finds the menu view
        // among its children and throws when none is there.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                return ((ActionMenuView) bar.getChildAt(i)).getMenu();
            }
        }
        throw new AssertionError("no action mode menu");
    }

    @Test
    public void openShowsEveryEntryNewestFirstAndUpReturns() {
        HistoryActivity history = openHistory();

        // The count in the title comes from storage, since setUp left the in-memory list empty.
        assertEquals("History: 3", history.getTitle().toString());
        assertEquals("Newest333", text(card(history, 0), R.id.tv_password));
        assertEquals("Middle22", text(card(history, 1), R.id.tv_password));
        assertEquals("Oldest1", text(card(history, 2), R.id.tv_password));
        assertEquals("3 passwords in the history", text(history.getWindow().getDecorView(), R.id.snackbar_text));
        // the inverted labels: enabled when their flag is false
        assertFalse(card(history, 0).findViewById(R.id.tv_no_vowels).isEnabled());
        // Entry 0 has its flags on, so its label is disabled above; entry 1 has them off, so its
        // label is enabled.
        assertTrue(card(history, 1).findViewById(R.id.tv_no_vowels).isEnabled());

        // Up, which the action bar shows, leads to the manifest's parent, the generator
        assertTrue((history.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // getSupportParentActivityIntent reads the parent declared for HistoryActivity, so this
        // checks the manifest entry as well as the Up flag.
        assertEquals(MainActivity.class.getName(), history.getSupportParentActivityIntent().getComponent().getClassName());
    }

    // clicks the card, checks the dialog shows its password, types the note and clicks the button
    private static void editNote(HistoryActivity history, int position, String note, int button) {
        card(history, position).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Comparing the dialog's password with the card's makes the test fail here if the click
        // opened the wrong entry.
        assertEquals(text(card(history, position), R.id.tv_password), text(dialog.getWindow().getDecorView(), R.id.tv_password));
        ((EditText) dialog.findViewById(R.id.et_note)).setText(note);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void editNoteAppliesCancelsAndClears() {
        HistoryActivity history = openHistory();

        // The middle card, position 1, starts without a note.
        editNote(history, 1, "bank", DialogInterface.BUTTON_POSITIVE);
        assertEquals("bank", text(card(history, 1), R.id.tv_note));
        assertEquals(View.VISIBLE, card(history, 1).findViewById(R.id.iv_note).getVisibility());
        // Typing a different note and pressing the negative button must leave bank on the card and
        // in storage.
        editNote(history, 1, "other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("bank", text(card(history, 1), R.id.tv_note));
        // A new MainActivity reloads the list, so get(1) gives the saved note and not the one held
        // in memory.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("bank", MainActivity.getHistory().get(1).note);

        // Applying an empty note clears it: the card shows empty text, the icon becomes invisible
        // rather than gone, and storage keeps null rather than an empty string.
        editNote(history, 1, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(card(history, 1), R.id.tv_note));
        assertEquals(View.INVISIBLE, card(history, 1).findViewById(R.id.iv_note).getVisibility());
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(MainActivity.getHistory().get(1).note);
    }

    @Test
    public void deleteAllAsksFirst() {
        HistoryActivity history = openHistory();

        // The confirmation dialog here is cast to AppCompat's AlertDialog, while the note dialog
        // above is the platform one. Cancelling it must leave all three entries.
        toolbarMenu(history).performIdentifierAction(R.id.item_delete_all, 0);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, MainActivity.getHistory().size());

        toolbarMenu(history).performIdentifierAction(R.id.item_delete_all, 0);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the title, the disabled menu item, the empty recycler and storage all
        // show zero entries.
        assertEquals("History: 0", history.getTitle().toString());
        assertFalse(toolbarMenu(history).findItem(R.id.item_delete_all).isEnabled());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.history_recycler)).getChildCount());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void selectCountsSelectedAndTotal() {
        HistoryActivity history = openHistory();

        // A long click starts the action mode with this card selected; after that a plain click
        // toggles selection instead of opening the note dialog.
        card(history, 0).performLongClick();
        idle();
        assertEquals("1 of 3 selected", actionModeBar(history).getTitle().toString());
        assertTrue(actionModeMenu(history).findItem(R.id.item_retrieve).isVisible());

        card(history, 2).performClick();
        idle();
        assertEquals("2 of 3 selected", actionModeBar(history).getTitle().toString());
        // Retrieve and copy act on a single entry: both are visible with one selection and hidden
        // with two.
        assertFalse(actionModeMenu(history).findItem(R.id.item_retrieve).isVisible());
        assertFalse(actionModeMenu(history).findItem(R.id.item_copy_password).isVisible());

        // Clicking the same card again deselects it, taking the count from 2 back to 1.
        card(history, 2).performClick();
        idle();
        assertEquals("1 of 3 selected", actionModeBar(history).getTitle().toString());

        actionModeMenu(history).performIdentifierAction(R.id.item_select_all, 0);
        idle();
        assertEquals("3 of 3 selected", actionModeBar(history).getTitle().toString());
    }

    @Test
    public void deleteSelectedUndoAndDragDismissesTheSnackbar() {
        HistoryActivity history = openHistory();

        // Positions 0 and 2, Newest333 and Oldest1, are selected and deleted, which moves Middle22
        // to position 0.
        card(history, 0).performLongClick();
        card(history, 2).performClick();
        actionModeMenu(history).performIdentifierAction(R.id.item_delete, 0);
        idle();
        assertEquals("History: 1", history.getTitle().toString());
        assertEquals("Middle22", text(card(history, 0), R.id.tv_password));
        View decor = history.getWindow().getDecorView();
        assertEquals("2 passwords deleted, 1 left", text(decor, R.id.snackbar_text));
        // The deletion reaches the in-memory list at once, while its snackbar is still showing.
        assertEquals(List.of("Middle22"), passwords(MainActivity.getHistory()));

        // Undo puts both entries back in their former places, restoring the original order.
        history.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals("History: 3", history.getTitle().toString());
        assertEquals(List.of("Newest333", "Middle22", "Oldest1"), passwords(MainActivity.getHistory()));

        // Middle22 alone is deleted, and the delete stays pending with its undo snackbar shown.
        card(history, 1).performLongClick();
        actionModeMenu(history).performIdentifierAction(R.id.item_delete, 0);
        idle();
        assertTrue(history.findViewById(R.id.snackbar_action).isShown());
        RecyclerView recycler = history.findViewById(R.id.history_recycler);
        long now = SystemClock.uptimeMillis();
        // A press at y 100 then a move to y 300 50 ms later is a 200 pixel drag on the list, which
        // must dismiss the snackbar and take its action view out of the hierarchy.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        idle();
        assertNull(history.findViewById(R.id.snackbar_action));
        // Storage, read by a new MainActivity, holds the other two entries, so dismissing kept the
        // delete.
        assertEquals(List.of("Newest333", "Oldest1"), saved());
    }

    @Test
    public void copyPutsTheSelectedPasswordOnTheClipboard() {
        HistoryActivity history = openHistory();

        // Only the oldest card is selected, so copy takes Oldest1.
        card(history, 2).performLongClick();
        actionModeMenu(history).performIdentifierAction(R.id.item_copy_password, 0);
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Oldest1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void retrieveRestoresTheEntryInMainActivity() {
        HistoryActivity history = openHistory();

        card(history, 0).performLongClick();
        actionModeMenu(history).performIdentifierAction(R.id.item_retrieve, 0);
        // Retrieve sets a result and finishes, but Robolectric does not deliver it, so the
        // recorded code and intent are passed to main by hand.
        assertTrue(history.isFinishing());
        shadowOf(main).receiveResult(historyIntent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());

        assertEquals("Newest333", text(main.findViewById(android.R.id.content), R.id.tv_password));
        // Newest333 was built with its flags on, so main's seek bar shows its nine characters and
        // its boxes and other field come back on, with §.
        assertEquals(9, ((SeekBar) main.findViewById(R.id.seekbar_length)).getProgress());
        assertTrue(((CheckBox) main.findViewById(R.id.cb_no_vowels)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.cb_symbol_space)).isChecked());
        assertEquals("§", text(main.findViewById(android.R.id.content), R.id.et_other));
    }
}
