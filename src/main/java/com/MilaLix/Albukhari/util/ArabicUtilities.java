/*
 * Helpers for displaying Arabic text. reshape only acts below Honeycomb: it splits the text into
 * lines and words, cuts mixed words into Arabic and non-Arabic runs, and passes each Arabic run
 * through ArabicReshaper; on newer systems it returns the input unchanged. removeDiacritics strips
 * Arabic vowel marks unless the "diacritics" preference is on. getArabicEnabledTextView applies a
 * font that is loaded from assets once and then cached.
 */
package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArabicUtilities {

	private static final String FONTS_LOCATION_PATH = "fonts/DejaVuSans.ttf";
	/**
	 * Lazily loaded by getArabicEnabledTextView and shared by all later calls.
	 */
	static Typeface face;

	private static boolean isArabicCharacter(char character) {
		// Is this an ARABIC char
		for (int i = 0; i < ArabicReshaper.ARABIC_GLYPHS.length; i++) {
			// A character counts as Arabic if it matches column 0 of a glyph row or any harakate
			// entry, so marks stay grouped with Arabic letters; each check scans both tables.
			if (ArabicReshaper.ARABIC_GLYPHS[i][0] == character)
				return true;
		}

		// Is this a harakate char
		for (int j = 0; j < ArabicReshaper.HARAKATE.length; j++) {
			if (ArabicReshaper.HARAKATE[j] == character)
				return true;
		}
		return false;
	}

	private static String[] getWords(String hadithText) {
		// Splits on single whitespace characters, so runs of spaces come back as empty words and
		// tabs come back as spaces when rejoined; trailing whitespace is dropped by split.
		if (hadithText != null)
			return hadithText.split("\\s");
		else
			return new String[] {};
	}

	/**
	 * True if at least one character is Arabic; an empty word gives false.
	 */
	public static boolean hasArabicLetters(String word) {
		for (int i = 0; i < word.length(); i++) {
			if (isArabicCharacter(word.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only if every character is Arabic; an empty word gives true.
	 */
	public static boolean isArabicWord(String word) {
		for (int i = 0; i < word.length(); i++) {
			if (!isArabicCharacter(word.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cuts a word into maximal runs of all-Arabic or all-non-Arabic characters: "12" followed by
	 * two Arabic letters and then "!" gives three pieces, in order.
	 */
	private static String[] getWordsFromMixedWord(String word) {
		String current = "";
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < word.length(); i++) {
			if (isArabicCharacter(word.charAt(i))) {
				// A new run starts when the character's kind differs from the run built so far.
				if (!current.equals("") && !isArabicWord(current)) {
					list.add(current);
					current = "";
					current += word.charAt(i);
				} else {
					current += word.charAt(i);
				}
			} else {
				if (!current.equals("") && isArabicWord(current)) {
					list.add(current);
					current = "";
					current += word.charAt(i);
				} else {
					current += word.charAt(i);
				}
			}
		}
		if (!current.equals("")) {
			list.add(current);
		}
		return list.toArray(new String[list.size()]);
	}

	public static String reshape(String sentence) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && sentence != null) {

			StringBuffer text = new StringBuffer();

			String[] paragraphs = sentence.split("\n");

			for (int i = 0; i < paragraphs.length; i++) {
				String parag = paragraphs[i];
				text.append(reshapeSentence(parag));
				// Splitting on "\n" drops trailing newlines, and only separators between lines are
				// put back.
				if (i < paragraphs.length - 1)
					text.append("\n");
			}

			return text.toString();
		}
		return sentence;
	}

	public static String reshapeSentence(String sentence) {

		String[] words = getWords(sentence);

		StringBuffer text = new StringBuffer("");

		for (int i = 0; i < words.length; i++) {
			if (hasArabicLetters(words[i])) {
				if (isArabicWord(words[i])) {
					text.append(
							new ArabicReshaper(words[i]).getReshapedWord());
				} else {
					// Each piece is passed through ArabicReshaper, Arabic or not, and the pieces
					// are joined with no space, keeping the word's original order.
					String[] innerWords = getWordsFromMixedWord(words[i]);
					for (int j = 0; j < innerWords.length; j++) {
						text.append(
								new ArabicReshaper(innerWords[j])
										.getReshapedWord());
					}
				}
			} else {
				text.append(words[i]);
			}
			if (i < words.length - 1) {
				text.append(" ");
			}
		}

		return text.toString();
	}

	public static String removeDiacritics(String word, Context context) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean diacritics = settings.getBoolean("diacritics", false);
		if (diacritics)
			return word;
		else {
			// Removes "{" and the code points U+064B to U+0652, the Arabic short-vowel marks,
			// tanwin, shadda and sukun in Unicode.
			String temp = word.replace("{", "");
			temp = temp.replaceAll("\u064b", "");
			temp = temp.replaceAll("\u064c", "");
			temp = temp.replaceAll("\u064d", "");
			temp = temp.replaceAll("\u064e", "");
			temp = temp.replaceAll("\u064f", "");
			temp = temp.replaceAll("\u0650", "");
			temp = temp.replaceAll("\u0651", "");
			temp = temp.replaceAll("\u0652", "");
			return temp;

		}
	}

	public static TextView getArabicEnabledTextView(Context context,
			TextView textView) {
		if (face == null)
			face = Typeface.createFromAsset(context.getAssets(),
					FONTS_LOCATION_PATH);
		textView.setTypeface(face);

		// Right-aligns the text for right-to-left reading.
		textView.setGravity(Gravity.RIGHT);
		return textView;
	}
}
