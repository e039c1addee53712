package com.MilaLix.Albukhari.util;

/**
 * Gives each Arabic letter of a word the presentation form that its neighbours call for, for
 * systems that draw Arabic letters unjoined.
 */
public class ArabicReshaper {

	/**
	 * Each row is a letter, then its isolated and final forms and, for a letter that joins the
	 * letter after it, its initial and medial forms.
	 */
	public static final char[][] ARABIC_GLYPHS = {
			{ '\u0621', '\uFE80' },
			{ '\u0622', '\uFE81', '\uFE82' },
			{ '\u0623', '\uFE83', '\uFE84' },
			{ '\u0624', '\uFE85', '\uFE86' },
			{ '\u0625', '\uFE87', '\uFE88' },
			{ '\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C' },
			{ '\u0627', '\uFE8D', '\uFE8E' },
			{ '\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92' },
			{ '\u0629', '\uFE93', '\uFE94' },
			{ '\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98' },
			{ '\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C' },
			{ '\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0' },
			{ '\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4' },
			{ '\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8' },
			{ '\u062F', '\uFEA9', '\uFEAA' },
			{ '\u0630', '\uFEAB', '\uFEAC' },
			{ '\u0631', '\uFEAD', '\uFEAE' },
			{ '\u0632', '\uFEAF', '\uFEB0' },
			{ '\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4' },
			{ '\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8' },
			{ '\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC' },
			{ '\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0' },
			{ '\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4' },
			{ '\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8' },
			{ '\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC' },
			{ '\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0' },
			{ '\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4' },
			{ '\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8' },
			{ '\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC' },
			{ '\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0' },
			{ '\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4' },
			{ '\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8' },
			{ '\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC' },
			{ '\u0648', '\uFEED', '\uFEEE' },
			{ '\u0649', '\uFEEF', '\uFEF0' },
			{ '\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4' } };

	/** The diacritic marks, passed over when letters are joined. */
	public static final char[] HARAKATE = { '\u064B', '\u064C', '\u064D', '\u064E', '\u064F',
			'\u0650', '\u0651', '\u0652' };

	/** An alef that follows lam, then the isolated and final forms of their ligature. */
	private static final char[][] LAM_ALEF = {
			{ '\u0622', '\uFEF5', '\uFEF6' },
			{ '\u0623', '\uFEF7', '\uFEF8' },
			{ '\u0625', '\uFEF9', '\uFEFA' },
			{ '\u0627', '\uFEFB', '\uFEFC' } };

	private static final char LAM = '\u0644';

	private final String word;

	public ArabicReshaper(String word) {
		this.word = word;
	}

	/**
	 * Returns the table row whose first entry is that letter, or null for anything else: harakat,
	 * spaces, digits, Latin letters and letters that are already in a presentation form.
	 */
	private static char[] glyphs(char letter) {
		for (char[] row : ARABIC_GLYPHS)
			if (row[0] == letter)
				return row;
		return null;
	}

	/** The index of the first letter from start on that is not a haraka, or -1. */
	private int nextLetter(int start) {
		for (int i = start; i < word.length(); i++) {
			boolean haraka = false;
			for (char h : HARAKATE)
				haraka |= word.charAt(i) == h;
			if (!haraka)
				return i;
		}
		return -1;
	}

	/**
	 * Each letter's form depends on two things: whether the letter before joined it, and whether
	 * it can join the next letter. For example, in بيت ba takes form 3 (U+FE91), ya takes form 4
	 * (U+FEF4) and ta takes form 2 (U+FE96). An empty word gives "".
	 */
	public String getReshapedWord() {
		StringBuilder reshaped = new StringBuilder();
		boolean joinedToPrevious = false;
		for (int i = 0; i < word.length(); i++) {
			char[] row = glyphs(word.charAt(i));
			// A character not in the table is copied unchanged.
			if (row == null) {
				reshaped.append(word.charAt(i));
				// a haraka keeps its place and does not break the join; anything else does
				if (nextLetter(i) == i)
					joinedToPrevious = false;
				continue;
			}
			int next = nextLetter(i + 1);
			char[] nextRow = next == -1 ? null : glyphs(word.charAt(next));
			// Lam followed by an alef becomes one ligature, and any harakat between them are
			// written after it. The index jumps to the alef, and the ligature never joins the
			// letter after it.
			if (row[0] == LAM && nextRow != null) {
				char[] ligature = null;
				for (char[] alef : LAM_ALEF)
					if (alef[0] == nextRow[0])
						ligature = alef;
				if (ligature != null) {
					reshaped.append(ligature[joinedToPrevious ? 2 : 1]).append(word, i + 1, next);
					i = next;
					joinedToPrevious = false;
					continue;
				}
			}
			// The letter needs initial and medial forms, which only rows of length 5 have. The
			// next letter needs a final form, so a letter before hamza (a row of length 2) stays
			// unjoined.
			boolean joinsNext = row.length > 3 && nextRow != null && nextRow.length > 2;
			// Form indexes: 1 is isolated, 2 is final, 3 is initial, 4 is medial.
			int form = joinedToPrevious ? (joinsNext ? 4 : 2) : (joinsNext ? 3 : 1);
			reshaped.append(row[form]);
			joinedToPrevious = joinsNext;
		}
		return reshaped.toString();
	}
}
