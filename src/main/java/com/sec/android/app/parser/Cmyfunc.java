/*
 * Static helpers that sort single characters of a calculator expression into groups and find the
 * last operator or function token in a string. isToken, isOprator, isOpByTwo and isOpByOne are
 * overlapping groups, and function names are recognised by their first letter alone. isDigit
 * counts e, E, pi and the comma as number characters. mTrans and mOrigin are process-wide strings
 * shared by every caller through the static setters; the clear methods reset them to empty.
 */
package com.sec.android.app.parser;

class Cmyfunc {

	private static String mTrans = "";
	private static String mOrigin = "";

	static final String[] mStrTokens = { "(", ")", "abs", "^", "sin", "cos",
			"tan", "ln", "\u221a", "%", "!", "log", "\u00D7", "\u00F7", "+", "-" };

	/**
	 * Returns the largest lastIndexOf over all of mStrTokens, or -1 if none occurs. With
	 * bContainToken the index moves to the token's last character, so "3+sin" gives 2 (start of
	 * sin), or 4 when bContainToken is true.
	 */
	static int whereLastToken(String strExp, boolean bContainToken) {
		int nFind = -1;
		for (int i = 0; i < mStrTokens.length; i++) {
			int nTmp = strExp.lastIndexOf(mStrTokens[i]);
			if (nTmp != -1) {
				if (bContainToken) {
					nTmp += mStrTokens[i].length() - 1;
				}
				if (nFind < nTmp) {
					nFind = nTmp;
				}
			}
		}

		return nFind;
	}

	/**
	 * Functions match on one character only, so any word starting with s, c, t, l or a counts, and
	 * the terminator '\0' is treated as a token too.
	 */
	static boolean isToken(char ch) {
		switch (ch) {
		case '(': // MUL : "("
		case ')': // MUL : ")"
		case '\0': // MUL : end token
		case '+': // ADD : plus
		case '-': // ADD : minus
		case '\u00D7': // multiply
		case '\u00F7': // divide
		case 's': // MUL : sin
		case 'c': // MUL : cos
		case 't': // MUL : tan
		case 'l': // MUL : log
		case '!': // MUL : factorial
		case '\u221a': // MUL : square root
		case '\u00AD':
		case '^': // power
		case '%': // percent
		case 'a': // abs
		case 'g':
			return true;
		}

		return false;
	}

	static boolean isOprator(char ch) {
		if (ch == '+') {
			return true;
		}
		if (ch == '-') {
			return true;
		}
		if (ch == '\u00D7') {
			return true;
		}
		if (ch == '\u00F7') {
			return true;
		}
		return false;
	}

	static boolean isOpByTwo(char ch) {
		if (ch == '+') {
			return true;
		}
		if (ch == '-') {
			return true;
		}
		if (ch == '\u00D7') {
			return true;
		}
		if (ch == '\u00F7') {
			return true;
		}
		if (ch == '^') {
			return true;
		}
		if (ch == '%') {
			return true;
		}
		if (ch == '\u00AD') {
			return true;
		}

		return false;
	}

	static boolean isOpByOne(char ch) {
		if (ch == '!') {
			return true;
		}
		if (ch == '\u221a') {
			return true;
		}
		if (ch == 's') {
			return true;
		}
		if (ch == 'c') {
			return true;
		}
		if (ch == 't') {
			return true;
		}
		if (ch == 'l') {
			return true;
		}

		return false;
	}

	static boolean isSpace(char ch) {
		return ch == ' ';
	}

	/**
	 * 'e' is left out because isDigit counts it as a number character.
	 */
	static boolean isChar(char ch) {
		return 'a' <= ch && ch <= 'z' && ch != 'e';
	}

	static boolean isLargeChar(char ch) {
		return 'A' <= ch && ch <= 'Z';
	}

	/**
	 * A run such as "2e" or "1,000" passes character by character as digits.
	 */
	static boolean isDigit(char ch) {
		return ((ch >= '0' && ch <= '9') 
                || ch == 'e' || ch == '\u03C0' || ch == 'E'
				|| ch == ',');
	}

	static boolean isOnlyDigit(char ch) {
		return ((ch >= '0' && ch <= '9') || ch == ',');
	}

	static boolean isCharSet(char ch) {
		return (isChar(ch) || isToken(ch) || isSpace(ch) || isDigit(ch)
				|| ch == '.' || ch == '-' || ch == 'E' || ch == '=' || ch == '\n' || ch == ',');
	}

	/**
	 * Any parse failure returns false, including null input or values past int range; "12" gives
	 * true and "1.5" gives false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static String getmTrans() {
		return mTrans;
	}

	public static void setmTrans(String mTrans) {
		Cmyfunc.mTrans = mTrans;
	}

	public static void clearmTrans() {
		Cmyfunc.mTrans = "";
	}

	public static String getmOrigin() {
		return mOrigin;
	}

	public static void setmOrigin(String mOrigin) {
		Cmyfunc.mOrigin = mOrigin;
	}

	public static void clearmOrigin() {
		Cmyfunc.mOrigin = "";
	}
}
