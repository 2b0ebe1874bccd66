/*
 * Drives MainActivity's controls directly: checkboxes and the length seek bar set the options, and
 * a Generate click plus a second of looper time yields the password view's text. When no password
 * can be made, the text is empty and the snackbar carries the reason. The static history list is
 * emptied before each activity is built, so the copy test counts entries from zero.
 */
package com.gmail.viertelstein.passwordgenerator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The generator screen, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        MainActivity.getHistory().clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void check(int id, boolean checked) {
        ((CheckBox) main.findViewById(id)).setChecked(checked);
    }

    /**
     * The seek bar's progress is the requested length, so generate(12) asks for twelve characters;
     * the text comes back as a CharSequence, keeping its colour spans.
     */
    private CharSequence generate(int length) {
        ((SeekBar) main.findViewById(R.id.seekbar_length)).setProgress(length);
        main.findViewById(R.id.btn_generate).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) main.findViewById(R.id.tv_password)).getText();
    }

    private String message() {
        // Reads the snackbar text view from the activity's hierarchy, which holds the last message
        // shown.
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void generateHoldsEachChosenSetInItsColour() {
        check(R.id.cb_digits, false);
        check(R.id.cb_no_vowels, true);
        check(R.id.cb_punctuation, true);
        // With digits off and no vowels on, the chosen sets are upper consonants, lower consonants
        // and punctuation.
        Spanned password = (Spanned) generate(12);

        assertEquals(12, password.length());
        int upper = main.getResources().getColor(R.color.type_upper_alpha);
        int lower = main.getResources().getColor(R.color.type_lower_alpha);
        int punctuation = main.getResources().getColor(R.color.type_punctuation);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Every character carries a ForegroundColorSpan, and the first span over its position
            // gives its colour.
            int colour = password.getSpans(i, i + 1, ForegroundColorSpan.class)[0].getForegroundColor();
            colours.add(colour);
            if (PasswordGenerator.upperConsonants.contains(c)) {
                assertEquals(upper, colour);
            } else if (PasswordGenerator.lowerConsonants.contains(c)) {
                assertEquals(lower, colour);
            } else {
                assertTrue(PasswordGenerator.punctuation.contains(c));
                assertEquals(punctuation, colour);
            }
        }
        // Three distinct colours mean each of the three chosen sets appeared at least once in
        // twelve characters.
        assertEquals(3, colours.size());
    }

    @Test
    public void otherAndUnambiguousShapeTheSymbolSpace() {
        check(R.id.cb_upper_alpha, false);
        check(R.id.cb_lower_alpha, false);
        check(R.id.cb_unambiguous, true);
        check(R.id.cb_other, true);
        check(R.id.cb_symbol_space, true);
        // 1 and 9 stand in the digits already, l is ambiguous: only § forms the other set
        ((TextView) main.findViewById(R.id.et_other)).setText("19l§");
        String password = generate(9).toString();

        TextView symbolSpace = main.findViewById(R.id.tv_symbol_space);
        assertTrue(symbolSpace.isShown());
        // Unambiguous drops 0 and 1 from the digits, leaving eight, and § is added from the other
        // set: nine symbols in all.
        assertEquals("23456789§", symbolSpace.getText().toString());
        assertTrue(password.contains("§"));
        assertFalse(password.matches(".*[01l].*"));
    }

    @Test
    public void aSettingThatCannotGiveAPasswordShowsAMessage() {
        check(R.id.cb_digits, false);
        check(R.id.cb_upper_alpha, false);
        check(R.id.cb_lower_alpha, false);
        assertEquals(0, generate(8).length());
        assertEquals("Choose at least one character type", message());

        check(R.id.cb_digits, true);
        check(R.id.cb_upper_alpha, true);
        // Two chosen types need at least two characters, so a length of 1 fails.
        assertEquals(0, generate(1).length());
        assertEquals("The length is below the number of character types", message());

        check(R.id.cb_upper_alpha, false);
        check(R.id.cb_unique, true);
        // A unique password from digits alone can use each of the ten digits once, so a length of
        // 11 cannot be met.
        assertEquals(0, generate(11).length());
        assertEquals("Too few characters for a unique password of this length", message());
        // ten digits, each once: the fill never repeats the guaranteed digit
        CharSequence unique = generate(10);
        assertEquals(10, unique.length());
        assertEquals(10, unique.chars().distinct().count());
    }

    @Test
    public void copyAddsTheEntryOnceAndItSurvivesARestart() {
        String password = generate(16).toString();
        main.findViewById(R.id.btn_copy).performClick();
        // Copying the same password a second time must not add a second entry.
        main.findViewById(R.id.btn_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Configuration> history = MainActivity.getHistory();
        assertEquals(1, history.size());

        // Setting up a new MainActivity stands for a restart; the entry read next must still match
        // the generated password and the default options.
        Robolectric.buildActivity(MainActivity.class).setup();
        Configuration entry = history.get(0);
        assertEquals(password, entry.password);
        assertEquals(16, entry.spanColors.size());
        // seekbarProgress is an Integer, so it is compared with a boxed 16.
        assertEquals(Integer.valueOf(16), entry.seekbarProgress);
        assertTrue(entry.hasDigits && entry.hasUpperAlpha && entry.hasLowerAlpha);
        assertFalse(entry.hasPunctuation || entry.hasNoVowels || entry.hasUnambiguousCharacters
                || entry.hasOtherCharacters || entry.hasUniqueCharacters || entry.showsSymbolSpace);
        // With its box off, otherCharacters is saved as an empty string, and note stays null until
        // one is set.
        assertEquals("", entry.otherCharacters);
        assertNotNull(entry.timestamp);
        assertNull(entry.note);
    }
}
