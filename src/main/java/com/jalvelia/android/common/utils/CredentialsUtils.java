package com.jalvelia.android.common.utils;

import java.util.regex.Pattern;

/**
 * Checks on what the user types before it is sent. A placeholder is the hint text of the field:
 * a value equal to it counts as not typed.
 */
public class CredentialsUtils {

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	/** The shortest password the new accounts accept. */
	private static final int MIN_PASSWORD_LENGTH = 6;

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean validatePassword(String password, String placeholder) {
		return isTyped(password, placeholder);
	}

	public static boolean validatePasswordNewProducts(String password, String placeholder) {
		return validatePassword(password, placeholder) && password.length() >= MIN_PASSWORD_LENGTH;
	}

	public static boolean validateName(String firstname, String lastname, String firstnamePlaceholder, String lastnamePlaceholder) {
		return isTyped(firstname, firstnamePlaceholder) && isTyped(lastname, lastnamePlaceholder);
	}

	private static boolean isTyped(String value, String placeholder) {
		return value != null && value.trim().length() > 0 && !value.equals(placeholder);
	}
}
