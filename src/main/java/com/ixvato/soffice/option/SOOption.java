package com.ixvato.soffice.option;

import java.util.Locale;

/**
 * Engine options fixed when the app starts.
 */
public class SOOption {
	/**
	 * Japanese fonts lead the engine's font list when the device language is Japanese.
	 */
	public static final boolean FOR_JAPAN_FONT = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
}
