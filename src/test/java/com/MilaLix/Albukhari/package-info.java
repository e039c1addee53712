/** Text is laid out for real, as the reader splits a hadith into pages by its layout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.MilaLix.Albukhari;

import org.robolectric.annotation.GraphicsMode;
