/*
 * Turns the resources' current locale into the engine's eSO_LOCALE_TYPE code. getCurrentLocaleType
 * reads the configuration locale, falls back to the default locale when it is null, and passes the
 * language and country to getLocaleType. getLocaleType picks by language first and, for English,
 * Dutch, French, German, Italian, Portuguese, Spanish, Russian and Chinese, by country second; a
 * country it does not list falls to that language's general code.
 */
package com.ixvato.soffice.utils;

import android.content.res.Resources;

import com.ixvato.soffice.sjinterface.impl.SJInterface.eSO_LOCALE_TYPE;

import java.util.Locale;

/**
 * Maps the locale of the resources to the engine's eSO_LOCALE_TYPE code.
 */
public class SOLocale {

	/**
	 * Language first, then the country for the regional codes. A language the engine has no code
	 * for gives US English.
	 */
	public static int getCurrentLocaleType(Resources res) {
		Locale locale = res.getConfiguration().locale;
		// The configuration's locale field can be null, so the default locale stands in for it.
		if (locale == null)
			locale = Locale.getDefault();
		// Locale reports the language in lower case and the country in upper case, or an empty
		// string when it has none, which is the form the cases below match; an empty country takes
		// each default branch.
		return getLocaleType(locale.getLanguage(), locale.getCountry());
	}

	/**
	 * Both arguments must be non-null, since a switch on a null String throws
	 * NullPointerException; the Locale getters used above never give null.
	 */
	static int getLocaleType(String language, String country) {
		switch (language) {
		case "en":
			// For example, en-GB gives the UK code, while en-NZ or en alone fall to US English.
			switch (country) {
			case "GB": return eSO_LOCALE_TYPE._LOCALE_UK_ENGLISH;
			case "AU": return eSO_LOCALE_TYPE._LOCALE_ENGLISH_AUSTRAILIA;
			case "CA": return eSO_LOCALE_TYPE._LOCALE_ENGLISH_CANADA;
			case "IE": return eSO_LOCALE_TYPE._LOCALE_ENGLISH_IRELAND;
			default: return eSO_LOCALE_TYPE._LOCALE_US_ENGLISH;
			}
		case "ko": return eSO_LOCALE_TYPE._LOCALE_KOREAN;
		case "bg": return eSO_LOCALE_TYPE._LOCALE_BULGARIAN;
		case "hr": return eSO_LOCALE_TYPE._LOCALE_CROATIAN;
		case "cs": return eSO_LOCALE_TYPE._LOCALE_CZECH;
		case "da": return eSO_LOCALE_TYPE._LOCALE_DANISH;
		case "nl":
			return "BE".equals(country) ? eSO_LOCALE_TYPE._LOCALE_DUTCH_BELGIUM : eSO_LOCALE_TYPE._LOCALE_DUTCH;
		case "fi": return eSO_LOCALE_TYPE._LOCALE_FINNISH;
		case "fr":
			switch (country) {
			case "CA": return eSO_LOCALE_TYPE._LOCALE_CANADIAN_FRENCH;
			case "CH": return eSO_LOCALE_TYPE._LOCALE_FRENCH_SWITZERLAND;
			case "BE": return eSO_LOCALE_TYPE._LOCALE_FRENCH_BELGIUM;
			default: return eSO_LOCALE_TYPE._LOCALE_FRENCH;
			}
		case "de":
			return "CH".equals(country) ? eSO_LOCALE_TYPE._LOCALE_GERMAN_SWITZERLAND : eSO_LOCALE_TYPE._LOCALE_GERMAN;
		case "el": return eSO_LOCALE_TYPE._LOCALE_GREEK;
		case "hu": return eSO_LOCALE_TYPE._LOCALE_HUNGARIAN;
		case "is": return eSO_LOCALE_TYPE._LOCALE_ICELANDIC;
		case "it":
			return "CH".equals(country) ? eSO_LOCALE_TYPE._LOCALE_ITALIAN_SWITZERLAND : eSO_LOCALE_TYPE._LOCALE_ITALIAN;
		case "mk": return eSO_LOCALE_TYPE._LOCALE_MACEDONIAN_FYROM;
		// Three language codes reach Norwegian: nb and nn for the two written forms, and no.
		case "nb":
		case "nn":
		case "no": return eSO_LOCALE_TYPE._LOCALE_NORWEGIAN;
		case "pl": return eSO_LOCALE_TYPE._LOCALE_POLISH;
		case "pt":
			return "BR".equals(country) ? eSO_LOCALE_TYPE._LOCALE_BRAZILIAN_PORTUGUESE : eSO_LOCALE_TYPE._LOCALE_PORTUGUESE;
		case "ro": return eSO_LOCALE_TYPE._LOCALE_ROMANIAN;
		case "sr": return eSO_LOCALE_TYPE._LOCALE_SERBIAN;
		case "sk": return eSO_LOCALE_TYPE._LOCALE_SLOVAK;
		case "sl": return eSO_LOCALE_TYPE._LOCALE_SLOVENIAN;
		case "es":
			return "MX".equals(country) ? eSO_LOCALE_TYPE._LOCALE_SPANISH_MEXICO : eSO_LOCALE_TYPE._LOCALE_SPANISH;
		case "sv": return eSO_LOCALE_TYPE._LOCALE_SWEDISH;
		case "tr": return eSO_LOCALE_TYPE._LOCALE_TURKISH;
		case "ru":
			return "IL".equals(country) ? eSO_LOCALE_TYPE._LOCALE_RUSSIAN_ISRAEL : eSO_LOCALE_TYPE._LOCALE_RUSSIAN;
		case "ar": return eSO_LOCALE_TYPE._LOCALE_ARABIC;
		// Older runtimes report Hebrew as "iw" and Indonesian as "in".
		case "he":
		case "iw": return eSO_LOCALE_TYPE._LOCALE_HEBREW;
		case "zh":
			// zh-TW and zh-HK give the two traditional codes; any other country, such as CN or SG,
			// or none at all, gives simplified Chinese.
			switch (country) {
			case "TW": return eSO_LOCALE_TYPE._LOCALE_T_CHINESE_TW;
			case "HK": return eSO_LOCALE_TYPE._LOCALE_T_CHINESE_HK;
			default: return eSO_LOCALE_TYPE._LOCALE_S_CHINESE;
			}
		case "ja": return eSO_LOCALE_TYPE._LOCALE_JAPANESE;
		case "kk": return eSO_LOCALE_TYPE._LOCALE_KAZAKHSTAN;
		case "lt": return eSO_LOCALE_TYPE._LOCALE_LITHUANIAN;
		case "lv": return eSO_LOCALE_TYPE._LOCALE_LATVIAN;
		case "et": return eSO_LOCALE_TYPE._LOCALE_ESTONIAN;
		case "vi": return eSO_LOCALE_TYPE._LOCALE_VIETNAMES;
		case "th": return eSO_LOCALE_TYPE._LOCALE_THAI;
		case "id":
		case "in": return eSO_LOCALE_TYPE._LOCALE_INDONESIA;
		case "ms": return eSO_LOCALE_TYPE._LOCALE_MALAY;
		case "fa": return eSO_LOCALE_TYPE._LOCALE_FARSI;
		case "uk": return eSO_LOCALE_TYPE._LOCALE_UKRAINIAN;
		case "ur": return eSO_LOCALE_TYPE._LOCALE_URDU;
		// A language with no case, such as hi, gives US English, as does an empty language string.
		default: return eSO_LOCALE_TYPE._LOCALE_US_ENGLISH;
		}
	}
}
