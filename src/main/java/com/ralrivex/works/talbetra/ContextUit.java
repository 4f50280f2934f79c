package com.ralrivex.works.talbetra;

import java.util.Locale;

/**
 * Questions about the default locale.
 */
public class ContextUit {
	private static ContextUit instance;

	/**
	 * Made on first call. The static questions below never use the instance; only getLocale needs
	 * it.
	 */
	public static ContextUit getInstance() {
		if (instance == null) {
			instance = new ContextUit();
		}
		return instance;
	}

	public static boolean isChinese() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * Chinese as written in Taiwan, Hong Kong or Macau.
	 */
	public static boolean isTraditional() {
		String country = Locale.getDefault().getCountry();
		// A zh locale with no country, or with any country but these three, counts as simplified.
		return isChinese() && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country));
	}

	public static boolean isSimplified() {
		return isChinese() && !isTraditional();
	}

	/**
	 * The default locale as text, e.g. zh_CN.
	 */
	public String getLocale() {
		// Language and country are joined by an underscore; with no country it is just the
		// language, e.g. zh.
		return Locale.getDefault().toString();
	}
}
