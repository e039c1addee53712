package com.MilaLix.Albukhari;

import static org.junit.Assert.*;

import android.os.Build;

import com.MilaLix.Albukhari.util.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArabicShapingTest extends AppTest {

	@Test
	public void lettersTakeTheirJoinedFormsAndLamAlefItsLigature() {
		// ba ya ta: initial, medial and final forms
		assertEquals("\uFE91\uFEF4\uFE96", ArabicUtilities.reshapeSentence("بيت"));
		// lam alef becomes one ligature; a fatha between them stays after it
		assertEquals("\uFEFB \uFEDF\uFEFC", ArabicUtilities.reshapeSentence("لا للا"));
		// dal joins no following letter, and a haraka does not break a join
		assertEquals("\uFEA9\uFE8F \uFE91\u064E\uFE96", ArabicUtilities.reshapeSentence("دب بَت"));
		// a word mixing Arabic and other letters is split; other words stay as they are
		assertEquals("abc\uFE8F hello", ArabicUtilities.reshapeSentence("abcب hello"));
	}

	@Test
	public void reshapeWorksLineByLineBelowApi11Only() {
		// At the test's own SDK level, reshape returns the text unchanged.
		assertEquals("بيت", ArabicUtilities.reshape("بيت"));
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field shared with later tests, so it is put back in the finally
		// block.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try {
			// Each line is reshaped on its own, and the newline is kept between them.
			assertEquals("\uFE91\uFEF4\uFE96\n\uFEFB", ArabicUtilities.reshape("بيت\nلا"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
