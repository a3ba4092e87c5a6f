/*
 * Parses, checks and evaluates a calculator expression typed as text. checkInputExp copies the
 * input into infixStringExp with small normalisations, and checkingExpression checks it character
 * by character, throwing the shared SyntaxException with a message resource and the position held
 * in Cursor. When the caller passes boolEnter, getToken turns the text into infixTokenExp,
 * infix2postfix reorders those tokens into postfixTokenExp, and evaluateExp reduces them on a
 * stack. Trigonometric functions take degrees, addition, subtraction, multiplication and division
 * go through BigDecimal, and setRounds trims results to ten decimal places. evaluateExp reads the
 * postfix array filled by an earlier checkInputExp(..., true) call.
 */
package com.sec.android.app.parser;

import java.math.BigDecimal;
import java.util.Stack;

class CExpression {

	/**
	 * Normalised copy of the input. checkInputExp appends to it and checkingExpression may add
	 * closing parentheses, so it can grow beyond the caller's text.
	 */
	private StringBuilder infixStringExp;
	/**
	 * Both token arrays are filled with MAX_TOKEN_EXP_LENGTH fresh tokens up front, and the
	 * conversion and evaluation loops run until they reach an EOS-typed token.
	 */
	private CToken infixTokenExp[];
	private CToken postfixTokenExp[];

	/**
	 * A single instance is reused: each error path calls set on it and throws the object that set
	 * returns.
	 */
	private SyntaxException exception;
	/**
	 * Position reported with a syntax error; set by checkingExpression and evaluateByTokenOne, and
	 * distinct from the Int cursor that getToken advances.
	 */
	int Cursor;
	/**
	 * Scratch slot for operands parsed in getToken, and afterwards the result of evaluateExp.
	 */
	private double value;

	CExpression() {
		Cursor = 0;
		value = 0;
		infixStringExp =  new StringBuilder();
		infixTokenExp =  new CToken[Constants.MAX_TOKEN_EXP_LENGTH];
		postfixTokenExp =  new CToken[Constants.MAX_TOKEN_EXP_LENGTH];
		exception = new SyntaxException();

		for (int i = 0; i < Constants.MAX_TOKEN_EXP_LENGTH; i++) {
			infixTokenExp[i] = new CToken();
			postfixTokenExp[i] = new CToken();
		}
	}

	static final double GAMMA[] =
		{
			57.15623566586292,
			-59.59796035547549,
			14.136097974741746,
			-0.4919138160976202,
			3.399464998481189e-5,
			4.652362892704858e-5,
			-9.837447530487956e-5,
			1.580887032249125e-4,
			-2.1026444172410488e-4,
			2.1743961811521265e-4,
			-1.643181065367639e-4,
			8.441822398385275e-5,
			-2.6190838401581408e-5,
			3.6899182659531625e-6
	};

	// FACT[k] holds (8k)!
	static final double FACT[] =
		{
			1.0, 40320.0, 2.0922789888E13, 6.204484017332394E23,
			2.631308369336935E35, 8.159152832478977E47,
			1.2413915592536073E61, 7.109985878048635E74,
			1.2688693218588417E89, 6.1234458376886085E103,
			7.156945704626381E118, 1.8548264225739844E134,
			9.916779348709496E149, 1.0299016745145628E166,
			1.974506857221074E182, 6.689502913449127E198,
			3.856204823625804E215, 3.659042881952549E232,
			5.5502938327393044E249, 1.3113358856834524E267,
			4.7147236359920616E284, 2.5260757449731984E302
		};

	/**
	 * Adds GAMMA[i] / (x + i + 1) for each table entry to a starting constant, then combines the
	 * log of that sum with a closed-form term in x + 5.2421875. factorial raises e to this result
	 * for large or non-integral arguments.
	 */
	public static final double lgamma(double x) {
		double num, temp;

		temp = x + 5.2421875;

		num = 0.9999999999999971;
		for (int i = 0; i < GAMMA.length; i++) {
			x += 1.0;
			num += GAMMA[i] / x;
		}

		return 0.9189385332046728 + Math.log(num)
			               + (temp - 4.7421875) * Math.log(temp) - temp;

	}

	/**
	 * Whole numbers up to 170 use the FACT table with at most seven extra multiplications. For
	 * example, x = 10 gives n & 7 = 2: case 2 sets a = 10 × 9 = 90, then falls into case 1, which
	 * returns 90 × FACT[1] = 90 × 40320 = 3628800. Larger or fractional values go through lgamma
	 * instead.
	 */
	public static final double factorial(double x) {
		double y;
		if (x < 0) {
			return Double.NaN;
		} else if(x > 170) {
			return Math.exp(lgamma(x));
		} else if (Math.floor(x) == x) {
			int n = (int) x;
			double a = x;

			// multiply down to the nearest multiple of 8, then use the table
			switch (n & 7) {
			// n & 7 is always between 0 and 7, and the cases below cover every one of those
			// values.
			default:
				y = Math.exp(lgamma(x));
				break;
			case 0:
				// Exact multiples of 8 come straight from the table, for example 16 gives FACT[2].
				return FACT[n >> 3];
			case 7:
				x -= 1;  a *= x;
			case 6:
				x -= 1;  a *= x;
			case 5:
				x -= 1;  a *= x;
			case 4:
				x -= 1;  a *= x;
			case 3:
				x -= 1;  a *= x;
			case 2:
				x -= 1;  a *= x;
			case 1:
				// Each case above falls through to the next one, so a holds x × (x−1) × … down to
				// the multiple of 8 just above n >> 3 × 8, and that product times the table entry
				// gives n!.
				y = a * FACT[n >> 3];
				break;
			}
		} else {
			y = Math.exp(lgamma(x));
		}
		return y;

	}

	/**
	 * The test is true when x/π has a fractional part below 1e-16.
	 */
	private static final boolean isPiMultiple(double x) {
		// For example, 180 degrees becomes π radians, and π / π = 1.0 has a fractional part of 0,
		// so sin reports exactly 0 rather than the tiny residue of Math.sin.
		double remainder = x / Math.PI;
		return abs(remainder - Math.floor(remainder)) < 1e-16;
	}

	public static final double abs(double x) {
		return Math.abs(x);
	}

	/**
	 * The argument is in degrees: sin(180) returns 0.0 through the multiple-of-π test.
	 */
	public static final double sin(double x) {
		return isPiMultiple(Math.toRadians(x)) ? 0.0
				: Math.sin(Math.toRadians(x));
	}

	/**
	 * Shifting by π/2 makes the same test catch 90, 270 and so on, so cos(90) returns exactly 0.0.
	 */
	public static final double cos(double x) {
		return isPiMultiple((Math.toRadians(x) - 1.57079632679489661923))
				? 0.0 : Math.cos(Math.toRadians(x));
	}

	public static final double tan(double x) {
		// Any angle with |x| % 180 == 90 returns positive infinity, for both tan(90) and tan(-90).
		return Math.abs(x) % 180 == 90 ? Double.POSITIVE_INFINITY
				: isPiMultiple(Math.toRadians(x)) ? 0.0 : Math.tan(Math
						.toRadians(x));
	}

	public static final double persentage(double x) {
		return x / 100;
	}

	/**
	 * Pops happen in evaluateExp, so t1 is the left operand and t2 the right. SQUARE is a general
	 * power, so 2 ^ 3 gives 8. The argument order matters for MINUS, DIVIDE and SQUARE.
	 */
	private double evaluateByToken(CToken t, CToken t1, CToken t2) throws SyntaxException {
		double value1 = t1.getTokenValue();
		double value2 = t2.getTokenValue();
		double val = -1;

		switch (t.getTokenType()) {
		case SQUARE:
			val = Math.pow(value1, value2);
			break;
		case PLUS:
			// BigDecimal.valueOf uses the shortest decimal string of each double, so 0.1 + 0.2
			// yields 0.3 instead of 0.30000000000000004.
			val = BigDecimal.valueOf(value1).add(BigDecimal.valueOf(value2)).doubleValue();
			break;
		case MINUS:
			val = BigDecimal.valueOf(value1).subtract(BigDecimal.valueOf(value2)).doubleValue();
			break;
		case MULTI:
			val = BigDecimal.valueOf(value1).multiply(BigDecimal.valueOf(value2)).doubleValue();
			break;
		case DIVIDE:
			// Scale 100 with rounding mode 4 (ROUND_HALF_UP). A zero divisor throws
			// ArithmeticException("Division by zero"), which is not caught here: Android's
			// BigDecimal says so, other runtimes word it otherwise, and the callers read the words.
			if (value2 == 0)
				throw new ArithmeticException("Division by zero");
			val = BigDecimal.valueOf(value1).divide(BigDecimal.valueOf(value2), 100, 4).doubleValue();
			break;
		default:
			break;
		}
		return val;
	}

	/**
	 * Handles the one-operand tokens. The operand is first rounded to ten decimal places, and
	 * Cursor moves to the end of the text so that any error points there.
	 */
	private double evaluateByTokenOne(CToken t, CToken t1) throws SyntaxException {
		double tempValue = t1.getTokenValue();
		tempValue = setRounds(tempValue);
		Cursor = infixStringExp.length();
		double rValue = -1;
		switch (t.getTokenType()) {
		case ABS:
			rValue = abs(tempValue);
			break;
		case PERSENTAGE:
			rValue = persentage(tempValue);
			break;
		case SIN:
			rValue = setRounds(sin(tempValue));
			break;
		case COS:		
			rValue = setRounds(cos(tempValue));
			break;
		case TAN:
			rValue = setRounds(tan(tempValue));
			break;
		case LN:		
			// LN has no range check, so Math.log returns NaN for a negative value and negative
			// infinity for 0.
			rValue = Math.log(tempValue);
			break;
		case LOG:
			// Zero passes this check, and Math.log10(0) returns negative infinity.
			if(tempValue < 0.0)
				throw exception.set(R.string.Error10, Cursor);
			rValue = Math.log10(tempValue);
			break;
		case ROOT:
			if(tempValue < 0.0)
				throw exception.set(R.string.Error10, Cursor);
			
			// Casts to int and compares, so whole operands such as 16 keep the unrounded square
			// root, while fractional ones are rounded. Both branches take the root of the
			// unrounded operand.
			if(Double.parseDouble(String.valueOf((int)tempValue)) == tempValue){
				rValue = Math.sqrt(t1.getTokenValue());
			}
			else
				rValue = setRounds(Math.sqrt(t1.getTokenValue()));
						
			break;
		case FACT:
			// Whole doubles print with a trailing ".0", for example "5.0", which passes, while
			// "2.5" ends in '5' and is rejected.
			String strFact = Double.toString(tempValue);
			if(strFact.contains(".")) {
				if(strFact.charAt(strFact.length()-1) != '0')
					throw exception.set(R.string.error, Cursor);
			}			
			rValue = factorial(tempValue);
			break;
		case SIGN:
			// The SIGN token carries -1 from getToken, so this negates the operand.
			rValue = t.getTokenValue() * tempValue;
			break;
		default:
			break;
		}
		return rValue;
	}

	private double setRounds(double value) {
		return setRounds(value, 10);
	}

	/**
	 * Rounds the mantissa of Double.toString(|dblValue|) at intSigDigit digits after the point,
	 * then reapplies the exponent and sign. For example, 2/3 prints as "0.6666666666666666": digit
	 * 11 after removing the point is '6', so the digit before it becomes '7' and the result is
	 * 0.6666666667.
	 */
	private double setRounds(double dblValue, int intSigDigit) {
	    double doubleValue   = 0;
	    int intIntLen = 0;
	    int i, len, place, dotPos;
	    String rounds;
		doubleValue = Math.abs(dblValue); 

		String str = Double.toString(doubleValue);
		StringBuffer aux = new StringBuffer(str);
		// Scientific output such as "1.5E-7" keeps its exponent text aside, so only the mantissa
		// is rounded.
		int _expp = str.lastIndexOf('E');  
		if (_expp != -1) {
			rounds = str.substring(_expp + 1) ;
		} else {
			rounds = new String();
		}
		
		if (_expp != -1) {
			aux.setLength(_expp);
		}
		// dotPos ends at the index of '.', or at len if there is none, and that index is the count
		// of integer digits.
		for (len = aux.length(), dotPos = 0;
				dotPos < len && aux.charAt(dotPos) != '.'; dotPos++);

		intIntLen += dotPos;

		if (dotPos < len) {
			aux.deleteCharAt(dotPos);
			len--;
		}

		// Index of the first dropped digit, counted after the point has been removed.
		place = intIntLen + intSigDigit;

		if (place < len) {
			if (aux.charAt(place) >= '5') {
				// Rounding up carries left through nines: 9.99999999999 becomes all zeros, so a
				// '1' is prepended and the integer part grows by one digit, giving 10.
				for (i = place - 1; i >= 0 && aux.charAt(i) == '9'; i--) {
					aux.setCharAt(i, '0');
				}
				if (i >= 0) {
					aux.setCharAt(i, (char)(aux.charAt(i) + 1));
				} else {
					aux.insert(0, '1');
					place++;
					intIntLen++;
				}
			}
			aux.setLength(place);
		}
		// Outside this range the digits are rebuilt as d.ddd. Otherwise zeros are padded on the
		// right or left so that the point can be reinserted after the integer digits.
		if (intIntLen < -5 || intIntLen > 15) {
			aux.insert(1, '.');
			place = intIntLen - 1;
		} else {
			for (i = len; i < intIntLen; i++) {
				aux.append('0');
			}
			for (i = intIntLen; i <= 0; i++) {
				aux.insert(0, '0');
			}
			if (intIntLen <= 0) {
				intIntLen = 1;
			}
			aux.insert(intIntLen, '.');
		}

		len = aux.length();
		// Only matters when more than ten digits still follow the point. Those extra digits are
		// overwritten with zeros and then stripped below.
		int decimals = (len - dotPos - 1);

		// zero out everything past ten decimal places
		if (decimals  > 10) {
			decimals -= 10;
			for (i = 0; i < decimals; i++) {
				aux.setCharAt(dotPos + 10 + i + 1, '0');
			}
		}

		// Trailing zeros are removed, then a bare trailing point, so "10.0000000000" becomes "10".
		for(i = len - 1; i >= 0 && aux.charAt(i) == '0'; i--) {
			aux.deleteCharAt(i);
		}

		if (i >= 0 && aux.charAt(i) == '.') {
			aux.deleteCharAt(i);
		}

		if (rounds.length() > 0) {
			aux.append('E').append(rounds);
		}

		// The work above was done on the absolute value, so the sign is restored last.
		if (dblValue < 0.0) {
			aux.insert(0, '-');
		}
		doubleValue = Double.valueOf(aux.toString());
		return doubleValue;
	}

	/**
	 * A '+' or '-' counts as a sign at the very start, or when the previous character is not a
	 * digit, ')', '!', '%' or '.'. For example, in "2-3" it is binary, and in "2×-3" it is a sign.
	 */
	private boolean isSign(Int Cursor, int abs_num){
		if (Cursor.data == 0) {
			return true;
		}else if(Cmyfunc.isDigit(infixStringExp.charAt(Cursor.data - 1)) 
				|| infixStringExp.charAt(Cursor.data - 1) == ')' 				
				|| infixStringExp.charAt(Cursor.data - 1) == '!'				
				|| infixStringExp.charAt(Cursor.data - 1) == '%'				
				|| infixStringExp.charAt(Cursor.data - 1) == '.'				
				){
			return false;
		}else return true;
	}
	
	/**
	 * Reads one token starting at Cursor.data and advances Cursor.data past it, so the caller's
	 * loop moves forward through the text.
	 */
	private CToken getToken(Int Cursor, int abs_num) {
		char c;
		CToken t = new CToken();
		while (Cmyfunc.isSpace(infixStringExp.charAt(Cursor.data)))
			Cursor.data++;

		c = infixStringExp.charAt(Cursor.data);

		if(c == 'e'){
			t.setTokenType(token_type.OPERAND);
			t.setTokenValue(Constants.E);
			Cursor.data++;
		}else if (c == '\u03c0') {
			t.setTokenType(token_type.OPERAND);
			// π is rounded to ten decimal places here, while 'e' is used at full precision.
			t.setTokenValue(setRounds(Constants.PI));
			Cursor.data++;
		}else if (c == '-') {
			if (!isSign(Cursor,abs_num)) {
				t.setTokenType(token_type.MINUS);
				Cursor.data++;
			}else {
				// For a sign, the digits and points that follow become one negative operand, for
				// example "-2.5" gives OPERAND -2.5. If nothing numeric follows, a SIGN token of
				// -1 applies the sign to whatever comes next, such as a parenthesis.
				int tmp = Cursor.data + 1;
				while (tmp < infixStringExp.length() && ((Cmyfunc
						.isDigit(infixStringExp.charAt(tmp)) || infixStringExp
						.charAt(tmp) == '.'))){
					tmp++;
				}
				String sub = infixStringExp.substring(Cursor.data + 1, tmp)
						.replaceAll(",", "");
				if(sub.equals("")){					
					t.setTokenType(token_type.SIGN);
					t.setTokenValue(-1);
					Cursor.data = tmp;	
				}else{
					if(sub.equals("e"))					
						value = -Constants.E;
					else if(sub.equals("\u03c0"))
						value = -Constants.PI;
					else {
						value = Double.valueOf(sub) ;
						value *= -1;
					}
					t.setTokenType(token_type.OPERAND);
					t.setTokenValue(value);
					Cursor.data = tmp;
				}
			}
		}else if(c == '+') {						
			if (!isSign(Cursor,abs_num)) {
				t.setTokenType(token_type.PLUS);
				Cursor.data++;
			}else {
				int tmp = Cursor.data + 1;
				String sub;
				while (tmp < infixStringExp.length() && ((Cmyfunc
						.isDigit(infixStringExp.charAt(tmp)) || infixStringExp
						.charAt(tmp) == '.'))){
					tmp++;
				}
				// A leading '+' with no number after it becomes an ENDMARKER, which
				// transInfixStringExp2TokenExp drops.
				if(tmp == Cursor.data+1) {
					t.setTokenType(token_type.ENDMARKER);
					Cursor.data++;				
				}else {					
				
					sub = infixStringExp.substring(Cursor.data + 1, tmp)
							.replaceAll(",", "");
					if(sub.equals("")) {	
						t.setTokenType(token_type.SIGN);
						t.setTokenValue(-1);
						Cursor.data = tmp;
					}else {
						if(sub.equals("e"))
							value = Constants.E;
						else if(sub.equals("\u03c0"))
							value = Constants.PI;
						else {
							value = Double.valueOf(sub) ;
						}
						t.setTokenType(token_type.OPERAND);
						t.setTokenValue(value);
						Cursor.data = tmp;
					}
				}
			}
		}else if (Cmyfunc.isChar(c)) {
			// Reads the whole run of letters, but advances by three, which is the length of every
			// recognised name except "ln". That case steps back one, and an unknown word restores
			// the cursor.
			int tmp = Cursor.data + 1;
			while (tmp < infixStringExp.length()
					&& Cmyfunc.isChar(infixStringExp.charAt(tmp)))
				tmp++;
			String sub = infixStringExp.substring(Cursor.data, tmp).replaceAll(
					",", "");
			Cursor.data += 3;
			if (sub.equals("sin"))
				t.setTokenType(token_type.SIN);
			else if (sub.equals("cos"))
				t.setTokenType(token_type.COS);
			else if (sub.equals("tan"))
				t.setTokenType(token_type.TAN);
			else if (sub.equals("log"))
				t.setTokenType(token_type.LOG);
			else if (sub.equals("abs"))
				t.setTokenType(token_type.ABS);
			else if (sub.equals("ln")){
				t.setTokenType(token_type.LN);
				Cursor.data--;
			}else {
				Cursor.data -= 3;
			}
		} else {
			if (c == ')') {
				t.setTokenType(token_type.RPARAM);
			} else if (c == '(') {
				t.setTokenType(token_type.LPARAM);
			} else if (!Cmyfunc.isToken(c)) {
				// Anything else that is not an operator symbol starts a number. The scan also
				// accepts 'E', commas and a '-' right after 'E', so "1.5E-7" is read as one
				// operand, with commas removed before parsing.
				int tmp = Cursor.data + 1;
				while (tmp < infixStringExp.length()
						&& (Cmyfunc.isDigit(infixStringExp.charAt(tmp)) || infixStringExp
								.charAt(tmp) == '.' || infixStringExp.charAt(tmp) == 'E' || infixStringExp.charAt(tmp) == ',' || (infixStringExp
										.charAt(tmp) == '-' && infixStringExp
										.charAt(tmp - 1) == 'E')))
							tmp++;
				String sub = infixStringExp.substring(Cursor.data, tmp).replaceAll(",", "");
				value = Double.valueOf(sub);
				t.setTokenType(token_type.OPERAND);
				t.setTokenValue(value);
				Cursor.data = tmp;
				// Returns here because Cursor.data already points past the number, so the shared
				// increment below must not run.
				return t;
			} else {
				switch (c) {
				case '\u00d7':
					t.setTokenType(token_type.MULTI);
					break;
				case '\u00f7':
					t.setTokenType(token_type.DIVIDE);
					break;
				case '\u221a':
					t.setTokenType(token_type.ROOT);
					break;
				case '^':
					t.setTokenType(token_type.SQUARE);
					break;
				case '%':
					t.setTokenType(token_type.PERSENTAGE);
					break;
				case '!':
					t.setTokenType(token_type.FACT);
					break;
				case '\0':
					t.setTokenType(token_type.EOS);
					break;
				}
			}
			// Every single-character token, brackets and operators alike, advances by one here.
			Cursor.data++;
		}
		return t;
	}

	/**
	 * Scans the normalised text once, keeping the last significant character in cprev, the bracket
	 * depth in param_num and digit and operator counts. Most faults only set a flag and stop the
	 * loop, and the flags are then reported in a fixed order after it, so when several apply the
	 * earliest check below decides the message.
	 */
	private void checkingExpression(boolean boolEnter) throws SyntaxException {
		String s = infixStringExp.toString();
		char cprev = 0;

		int param_num = 0;
		int numMax = 0;
		int comMax = 0;
		
		int dot_cnt = 0;
		int dot_num = 0;
		int opMax = 0;
		int opCount=0;
		boolean factError13 = false;
		boolean factError14 = false;
		boolean Error = false;
		boolean Error1 = false;
		boolean Error2 = false;
		boolean Error4 = false;
		boolean Error5 = false;
		boolean Error14 = false;
		boolean Error15 = false;
		boolean Etc = false;		
		boolean comflag = false;
		boolean numflag = false;
		

		// By default errors point at the end of the text, and individual checks move Cursor to the
		// offending position.
		Cursor = s.length();


		for (int i = 0; i < s.length(); i++) {
			if (!Cmyfunc.isCharSet(s.charAt(i))) {
				Error = true;
				break;
			}
			// cprev skips a ')', so the checks below that look for one read it from s.
			boolean afterClose = i > 0 && s.charAt(i - 1) == ')';

			// Anything other than a digit or '.' ends the current number, so the per-number digit,
			// decimal and counters reset.
			if (!(Cmyfunc.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
				dot_cnt = 0;
				dot_num = 0;
				comflag = false;
				numMax = 0;
				comMax = 0;

				if(s.charAt(i) == '(') {
					param_num++;
					// Implicit multiplication is rejected: "2(" and ")(" both set Error4.
					if(Cmyfunc.isDigit(cprev) || afterClose  || cprev == '!') {
						Error4 = true;
						break;
					}
					if(cprev == '.') {
						throw exception.set(R.string.errorparen, i);
					}
		
				}else if(s.charAt(i) == ')') {
					comflag = false;
					param_num--;
					// A ')' must close something that produced a value. After '(' or an operator
					// it is Error5, for example "()" or "(2+)".
					if(!(Cmyfunc.isDigit(cprev)  || cprev == '!' || cprev == '%' || cprev == ')' || cprev == '.')){
						if(cprev == '(' || Cmyfunc.isOprator(cprev)) {
							Error5 = true;
							break;
							
						}else if(cprev == '\u00f7') {
							factError14 = true;
							break;
						}else {
							Error = true;
							break;
						}
					}		
					// Skips the cprev update, so after "(2)" cprev is still '2'.
					continue;
				}else	if (s.charAt(i) == '-') {
					comflag = false;
					comMax = 0;
					opMax++;
					opCount = i;
					// A minus directly after '√' or '√(' means a negative root and raises Error10
					// immediately.
					if(i > 0&& cprev == '\u221a' || i > 1&& cprev == '(' && s.charAt(i-2) == '\u221a'){
						throw exception.set(R.string.Error10, Cursor);
					}
					// Without enter, a '-' directly after "log" or "log(" is also reported as
					// Error10.
					if(!boolEnter && s.contains("log")) {
						int j = s.indexOf("log", ((i-3>0)?i-4:0));
						if((cprev == '(' && j == i-4) || (cprev == 'g' && j == i-3)){
							throw exception.set(R.string.Error10, Cursor);

						}
					}
						
				}else	if (Cmyfunc.isChar(s.charAt(i))) {
					int tmp = i;
					while (tmp < s.length()
							&& Cmyfunc.isChar(s.charAt(tmp)))
						tmp++;
					// The loop index jumps to the last letter of a recognised function name, and
					// any other word is a syntax error right away.
					String sub = s.substring(i, tmp);
					if (sub.equals("sin") || sub.equals("cos")
							|| sub.equals("tan") || sub.equals("log")
							|| sub.equals("ln") || sub.equals("abs")) {
						// Like '(', a function right after a digit, ')' or '!' is an error.
						if(Cmyfunc.isDigit(cprev) || afterClose || cprev == '!') {
							Error4 = true;
							break;
						}
						comflag = false;
						opMax++;
						comMax = 0;
						i = i + sub.length()-1;
						opCount = i;
					} else {
						throw exception.set(R.string.error, i);
					}
				}else if (Cmyfunc.isToken(s.charAt(i))) {
					// An operator or symbol directly after 'E' is an incomplete exponent, and
					// after '.' it is allowed only where Cmyfunc.isOpByTwo accepts it.
					comflag = false;
					if (cprev == 'E') {
						throw exception.set(R.string.error, i - 1);
					}
					if (cprev == '.' && !Cmyfunc.isOpByTwo(s.charAt(i))) {
						throw exception.set(R.string.error, i - 1);
					}

					if (s.charAt(i) == '^') {
						// A power after a digit is accepted with no further checks, and is not
						// counted toward opMax.
						if (Cmyfunc.isDigit(cprev)) {
							cprev = s.charAt(i);
							continue;
						} 
						else if (cprev == 0) {
							throw exception.set(R.string.error, i-1); 
						}
						else if (cprev != 'e'
									&& !Cmyfunc.isDigit(cprev) && ((infixStringExp.length() > i+1)?(s.charAt(i+1)=='('):true)) {
							if((i+2)>=s.length()) {
								Error15 = true;
							}else if(s.charAt(i + 2) == '2')
								Error14 = true;
						}
					}


					// '!' needs a value before it: after an operator, after '(' or on its own it
					// is Error13.
					if (s.charAt(i) == '!' && (Cmyfunc.isOprator(cprev)
							|| (cprev == '(') || (s.length() ==1))) {
						Cursor = i-1;
						factError13 = true;
						break;						
					}
					if (s.charAt(i) == '%') {
						// '%' must follow a value and be followed by an operator, ')' or the end
						// of the text, so "5%2" is rejected.
						if (!(Cmyfunc.isDigit(cprev) || cprev == ')'
								|| cprev == '\u03c0' || cprev == '.')) {
							throw exception.set(R.string.error, i - 1);
						}
						if (i + 1 < s.length()								
								&& !(Cmyfunc.isOprator(s.charAt(i + 1)) || s
										.charAt(i + 1) == ')')) {
							throw exception.set(R.string.error,i);
						}
					}
					// "2√" and ")√" are implicit multiplication and are rejected like "2(".
					if ((s.charAt(i) == '\u221a')
							&& (afterClose || Cmyfunc.isDigit(cprev))) {
						Error4 = true;
						Cursor = i - 1;
						break;
					}
					if(s.charAt(i) != '!') {
						numMax = 0;
						Cursor = i;
					}
					// Two operators in a row are Error5, except a '+' or '-' straight after '(',
					// which checkInputExp has already turned into "(0-".
					if (Cmyfunc.isOprator(s.charAt(i))) {
							switch (cprev) {
							case '(':
								if (s.charAt(i) == '+' || s.charAt(i) == '-')
									break;
								else{
										Cursor = i-1;
										Error5 = true;
								}
								break;
							case '\u221a':
							case '^':		
									Cursor = i-1;
									Error5 = true;							
								break;
							default:
								if(Cmyfunc.isOprator(cprev)){
									Cursor = i-1;
									Error5 = true;
								}
								else if(Cmyfunc.isChar(cprev) && cprev != 'e'){
									Cursor = i-1;
									Error5 = true;
								}
								else
									break;		
								break;
							}
					}
					comflag = false;
					opMax++;
					opCount = i;
					comMax = 0;
				} 					

				cprev = s.charAt(i);
			} else {
				// A trailing 'E' has no exponent digits.
				if (i == s.length() - 1 && s.charAt(i) == 'E') {
					throw exception.set(R.string.error, i);
				}
				// numMax counts the digits of the current number, and a number longer than MAX_NUM
				// raises Error1.
				numMax++;
				numflag = true;
				if (numMax > Constants.MAX_NUM) {
					Error1 = true;
					break;
				}
				// Once a point has been seen, each further character counts toward MAX_DOT_NUM
				// decimals.
				if (dot_cnt > 0 && ++dot_num > Constants.MAX_DOT_NUM) {
					Error1 = true;
					break;
				}
				if (s.charAt(i) == '.' && (++dot_cnt > 1 || s.equals("."))) {
					Error = true;
					break;
				}
				if (cprev == '.') {
					comflag = true;
					if (s.charAt(i) == 'e' || s.charAt(i) == '\u03c0') {
						Error = true;
						break;
					}
				}
				// A constant 'e' right after a digit, for example "2e", is rejected. 'E' must
				// follow a plain digit.
				if (s.charAt(i) == 'e') {
					if (Cmyfunc.isDigit(cprev)) {
						Error = true;
						break;
					}
					comflag = false;
					comMax = 0;
				}
				if (s.charAt(i) == 'E') {
					if (!Cmyfunc.isOnlyDigit(cprev)) {
						throw exception.set(R.string.error, i - 1);
					}
					comflag = false;
					comMax = 0;
				}
				// A number right after ')' is an error too.
				if (Cmyfunc.isDigit(s.charAt(i)) && (cprev == 'e' || cprev == '!'
						|| cprev == '%' || cprev == '\u03c0') || afterClose) {
					Error4 = true;
					break;
				}
				cprev = s.charAt(i);
				// comflag stays set from the first character after a point until the number ends,
				// so comMax counts fractional digits against MAX_COMMA_NUM.
				if (comflag) {
					comMax++;
				}
				if (comMax > Constants.MAX_COMMA_NUM) {
					Error2 = true;
					break;
				}
			}
			
		}

		// A negative depth means a ')' came before its '('.
		if (Error || param_num < 0) {
				throw exception.set(R.string.error, Cursor);
		}
		if (Error1) {
				throw exception.set(R.string.Error1, Cursor);
		}
		if (Error2)
				throw exception.set(R.string.Error2, Cursor);
		// Too many operators report Error3 at the last operator seen.
		if (opMax > Constants.MAX_OPNUM) {
			Cursor = opCount;
			throw exception.set(R.string.Error3, Cursor);
		}
				
		if (factError13) {
			throw exception.set(R.string.Error13, Cursor);
		}
		if (Error14) {
				throw exception.set(R.string.Error13, Cursor);
		}
		if (Error15) {
				throw exception.set(R.string.Error13, Cursor);
		}
		
		// Text with no number and no operator is an error, unless it ends in '(' or '√' and so is
		// still being typed.
		if ((!(numflag)) && opCount <= 0 && cprev != '(' && cprev != '\u221a') {
			throw exception.set(R.string.error, Cursor);
		}
		if (Error5) {
				throw exception.set(R.string.error, Cursor);
		}

		// close any parentheses left open
		for(int j = param_num ; j>0 ; j--){			
			// The parentheses are appended to infixStringExp, not to s, so the later checks still
			// read the unclosed text. The appended ')' stay even if a later check throws.
			this.infixStringExp.append(")");
		}
		if (Error4) {
				throw exception.set(R.string.error, Cursor);
		}
		// On enter, a trailing operator is a plain error. Otherwise it raises Etc, which reports
		// an incomplete expression.
		if(boolEnter) {
			if (Cmyfunc.isOprator(s.charAt(s.length() - 1))) { 
					throw exception.set(R.string.error, Cursor);
			}	
		} else {
			if (Etc) {
	
					throw exception.set(R.string.Etc, Cursor);
			}
			if (Cmyfunc.isOprator(s.charAt(s.length() - 1))
								 || (s.charAt(s.length() - 1) == '-')) {

					throw exception.set(R.string.Etc, Cursor);
			} 
		}
		if (factError14) {
				throw exception.set(R.string.Error13, Cursor);
		}
	}

	/**
	 * Priority-based operator reordering with an EOS sentinel at the bottom of the stack. An
	 * incoming token pops every stacked token whose in-stack priority is at least its own incoming
	 * priority, so operators of equal priority leave in order: a op b op c becomes a b op c op.
	 */
	private void infix2postfix() {
		int index = 0;
		int pcnt = 0;
		Stack<CToken> stack = new Stack<CToken>();
		CToken tk = new CToken();	
		CToken t;
		// in-stack and incoming priorities, indexed by token_type ordinal
		int[] isp = {0, 20, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 17, 16, 16, 15, 15, 14, 13, 0};
		
		// Only the first entry differs between the two tables: 21 incoming but 0 on the stack, so
		// a token of ordinal 0 is always pushed and is never popped by a later operator.
		int[] icp = {21, 20, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 17, 16, 16, 15, 15, 14, 13,  0};
		tk.setTokenType(token_type.EOS);
		stack.push(tk);

		t = infixTokenExp[index++];
		while (t.getTokenType() != token_type.EOS) {
			switch (t.getTokenType()) {
			case OPERAND:
				this.postfixTokenExp[pcnt++] = t;
				break;
			// Pops everything down to the matching '(' and discards both brackets, since the
			// loop's pop removes the LPARAM and the ')' is never stored.
			case RPARAM:
				t = stack.pop();
				while (t.getTokenType() != token_type.LPARAM) {
					this.postfixTokenExp[pcnt++] = t;
					t = stack.pop();
				} 
				break;
			default: {
				tk = stack.pop();
				while (isp[tk.getTokenType().ordinal()] >= icp[t.getTokenType()
				        				                              .ordinal()]) {
					this.postfixTokenExp[pcnt++] = tk;
					tk = stack.pop();
				}
				// The token that stopped the popping goes back under the new operator.
				stack.push(tk);
				stack.push(t);			
				break;
			}
			}
			t = infixTokenExp[index++];
		}
		// Flushes the remaining operators and stops at the sentinel.
		while (!stack.empty()) {
			t = stack.pop();
			if (t.getTokenType() == token_type.EOS)
				break;
			this.postfixTokenExp[pcnt++] = t;
		}	
	}

	/**
	 * Tokenises the whole of infixStringExp into infixTokenExp in order, using a local Int cursor
	 * that getToken advances.
	 */
	public void transInfixStringExp2TokenExp() {
		int i = 0;
		Int Cursor = new Int();
		CToken t;
		Cursor.data = 0;
		int abs_num = 0;

		while (Cursor.data < infixStringExp.length()) {
			t = getToken(Cursor,abs_num);

			// Applies only when the cursor is still at 0 after getToken, and then replaces the
			// token's value with Cmyfunc.getmTrans().
			if(Cursor.data == 0 && Cmyfunc.getmOrigin().length()>0) {
				t.setTokenValue(Double.valueOf(Cmyfunc.getmTrans()));
			}
			// ENDMARKER tokens from a lone '+' are not stored.
			if (t.getTokenType() != token_type.ENDMARKER) {
				infixTokenExp[i++] = t;
			}
		}

	}

	/**
	 * Builds infixStringExp from str and validates it, throwing SyntaxException for bad input.
	 * With boolEnter it also prepares the postfix tokens and returns false if that step throws any
	 * other exception, for example an index past the token arrays.
	 */
	public boolean checkInputExp(StringBuilder str, boolean boolEnter) throws SyntaxException {

		int i;
		for (i = 0; i < str.length(); i++) {

			// The soft hyphen is rewritten in the caller's builder before it is copied.
			if(str.charAt(i) == '\u00ad'){
				str.replace(i, i+1, "-");
			}

			// Newlines, spaces and thousands commas are dropped from the copy.
			if(str.charAt(i) == '\n' || str.charAt(i) == ' '){
				continue;
			} else if(str.charAt(i) == ',') {
				continue;
			} else if(str.charAt(i) == '-' && (i == 0 || (i != 0 && str.charAt(i-1) == '('))) {
				// A leading '-' or one after '(' becomes "0-", so "(-3)" is stored as "(0-3)" and
				// the minus is binary.
				infixStringExp.append('0');
			}
			infixStringExp.append(str.charAt(i));

		}


		// Runs for both values of boolEnter, and boolEnter only changes how a trailing operator is
		// reported.
		checkingExpression(boolEnter);	

		if (boolEnter) {
			try{	
				transInfixStringExp2TokenExp();
				infix2postfix();
			}catch(Exception e){
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks postfixTokenExp with a stack. Operands are pushed, and each operator replaces its
	 * operands with a new OPERAND token holding the result. For example, 8 2 ÷ pops 2 as t2 and 8
	 * as t1 and pushes 4.
	 */
	public String evaluateExp( ) throws SyntaxException {
		Stack<CToken> stack = new Stack<CToken>();

		CToken t;
		CToken t1;
		CToken t2;
		int i = 0;
		t = new CToken();
		t.setTokenType(token_type.EOS);
		stack.push(t);
		t = this.postfixTokenExp[i++];
		double val;

		while (t.getTokenType() != token_type.EOS) {
			switch (t.getTokenType()) {
			case OPERAND:
				stack.push(t);
				break;
			case LN:
			case SIN:
			case COS:
			case TAN:
			case LOG:
			case ABS:
			case ROOT:
			case FACT:
			case SIGN:
			case PERSENTAGE:
				// The unary tokens, including percentage and the sign, take only the top of the
				// stack.
				t1 = stack.pop();
				val = evaluateByTokenOne(t, t1);
				t = new CToken(token_type.OPERAND, val);
				stack.push(t);
				break;
			default:
				// The right operand is on top, so it is popped first.
				t2 = stack.pop();
				t1 = stack.pop();
				val = evaluateByToken(t, t1, t2);
				t = new CToken(token_type.OPERAND, val);
				stack.push(t);
				break;
			}
			t = this.postfixTokenExp[i++];
		}
		// The single remaining token is the result, and it is returned in Double.toString form,
		// for example "4.0".
		t = stack.pop();
		value = t.getTokenValue();
		return Double.toString(value);
	}
}
