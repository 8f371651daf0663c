package com.ixridor;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * The page's context within the building block: texts come from the building block's bundle,
 * bb-manifest, in the locale of the request.
 */
public class B2Context {

	private final Locale _locale;

	public B2Context(HttpServletRequest request) {
		_locale = (request.getLocale() != null) ? request.getLocale() : Locale.getDefault();
	}

	public String getResourceString(String key) {
		return ResourceBundle.getBundle("bb-manifest", _locale).getString(key);
	}
}
