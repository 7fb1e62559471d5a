/*
 * Checks two rules with Robolectric. A font picker adapter built after a language switch lists
 * that language's fonts first, then English fonts whose families are not already listed. A text
 * with every style setting, added to a Clip, comes back unchanged after the Clip is written to a
 * Parcel and read back. The language is switched by handing the application a changed
 * configuration, and an after-hook switches it back to English.
 */
package me.imgbase.imgplay.android;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapter.FontPickerAdapter;
import app.effect.Clip;
import app.effect.FontItem;
import app.effect.TextData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the text tool: which fonts a language lists first, and a styled text kept by its Clip. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsRulesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Copies the current configuration so only the locale changes, then delivers it through
     * onConfigurationChanged; each adapter in the font test is built only after this call.
     */
    private void switchLanguage(Locale locale) {
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.setLocale(locale);
        application.onConfigurationChanged(config);
    }

    /**
     * Runs after each test, so a test that switched to Korean does not leave that language in
     * place.
     */
    @After
    public void backToEnglish() {
        switchLanguage(Locale.ENGLISH);
    }

    @Test
    public void fontsOfTheCurrentLanguageComeFirstThenEnglishOnesOfOtherFamilies() {
        switchLanguage(Locale.KOREAN);
        FontPickerAdapter korean = new FontPickerAdapter(application);
        Set<String> koreanFamilies = new HashSet<>();
        // The test expects exactly seven Korean entries at the head of the list and collects their
        // families to check the English tail against.
        for (int i = 0; i < 7; i++) {
            assertEquals(Locale.KOREAN, korean.getItem(i).getLocale());
            koreanFamilies.add(korean.getItem(i).getFamily());
        }
        assertTrue(koreanFamilies.contains("sans-serif"));
        // Every later entry must be English and must not repeat a Korean family, so an English
        // font whose family has a Korean version is dropped.
        for (int i = 7; i < korean.getCount(); i++) {
            FontItem font = korean.getItem(i);
            assertEquals(Locale.ENGLISH, font.getLocale());
            assertFalse(font.getFamily(), koreanFamilies.contains(font.getFamily()));
        }

        switchLanguage(Locale.ENGLISH);
        FontPickerAdapter english = new FontPickerAdapter(application);
        for (int i = 0; i < english.getCount(); i++) {
            assertEquals(Locale.ENGLISH, english.getItem(i).getLocale());
        }
        // With, say, 20 Korean-list entries the English tail has 13, so the full English list must
        // hold more than 13 fonts.
        assertTrue(english.getCount() > korean.getCount() - 7);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStyledTextTravelsWithItsClip() throws Exception {
        // Each style gets its own value, so a field lost in the parcel would fail its own
        // assertion.
        TextData text = new TextData();
        text.setText("Hi");
        text.setTextColor(Color.RED);
        text.setFont(new FontItem("fonts/Anton.ttf", Locale.ENGLISH, true));
        text.setTextOpacity(0.4f);
        text.setStrokeWidth(30f);
        text.setStrokeColor(Color.BLUE);
        text.setBackgroundOpacity(0.5f);
        text.setBackgroundColor(Color.GREEN);
        text.setAlignment(TextData.Alignment.RIGHT);
        Clip clip = new Clip();
        clip.getCrop().set(new Rect(1, 2, 3, 4));
        clip.addText(text);
        assertTrue(text.isAdded());

        Parcel parcel = Parcel.obtain();
        clip.writeToParcel(parcel, 0);
        // Rewinds the parcel; reading from the write position would find no data.
        parcel.setDataPosition(0);
        Clip copy = Clip.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The texts are read through reflection on Clip's declared field "texts", so renaming that
        // field breaks this test.
        Field texts = Clip.class.getDeclaredField("texts");
        texts.setAccessible(true);
        TextData back = ((List<TextData>) texts.get(copy)).get(0);
        assertEquals(text.getId(), back.getId());
        assertEquals("Hi", back.getText());
        assertEquals(Color.RED, back.getTextColor());
        assertEquals(text.getFont(), back.getFont());
        assertTrue(back.getFont().isBold());
        // A bold and a regular FontItem with the same path and locale collapse to one HashSet
        // entry, so their equals and hashCode agree while the bold flag still travels.
        assertEquals(1, new HashSet<>(List.of(back.getFont(), new FontItem("fonts/Anton.ttf", Locale.ENGLISH, false))).size());
        // A delta of 0 means the floats must come back exactly.
        assertEquals(0.4f, back.getTextOpacity(), 0f);
        assertEquals(30f, back.getStrokeWidth(), 0f);
        assertEquals(Color.BLUE, back.getStrokeColor());
        assertEquals(0.5f, back.getBackgroundOpacity(), 0f);
        assertEquals(Color.GREEN, back.getBackgroundColor());
        assertEquals(TextData.Alignment.RIGHT, back.getAlignment());
        assertEquals(new Rect(1, 2, 3, 4), copy.getCrop());
    }
}
