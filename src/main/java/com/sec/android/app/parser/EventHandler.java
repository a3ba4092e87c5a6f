/*
 * Backs a keypad display and checks its text against a background parsing service. Every edit of
 * the EditText fires displayWatcher, which runs checkInput(). checkInput() sends the whole text to
 * ParseService through a Messenger, with replies routed to mHandler. A reply with what 0 clears
 * the display and notifies the listener. connectToParsingService() must run first: until
 * onServiceConnected stores mMessenger, sent text is dropped. The rest edits and styles the
 * display (spans, selection, token-wise backspace, parenthesis repair) and formats numeric results
 * through doubleToString, sizeTruncate, resultFormating and evaluate, which throw one shared
 * SyntaxException carrying an error string id and cursor.
 */
package com.sec.android.app.parser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.samsung.android.util.SemLog;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class EventHandler {
	private static final String TAG = "FactoryModeEventHandler";
	/**
	 * Bundle key under which sendMessage stores the display text for the service.
	 */
	private static final String KEY_KEYSTRING = "KEYSTRING";
	private static int LENGTH_FACTORY_CHECK = 10;
	/**
	 * One instance reused by every throw in resultFormating and evaluate; each throw rethrows
	 * whatever exception.set(id, cursor) returns, so earlier contents are overwritten.
	 */
	private SyntaxException exception = new SyntaxException();
	/**
	 * Set true when resultFormating or evaluate fails; cleared by insert, checkInput and onClear.
	 */
	private boolean mIsError = false;
	private boolean mCursorState = false;
	private boolean isSelecting = false; // Shift상태를 알아보기 위해
	private boolean isLongClick = false;
	/**
	 * When true, onEnterEnd wipes the display; checkInput, onClear and onBackspace reset it to
	 * false.
	 */
	public boolean mEnterEnd = false; // 이퀄이 눌렸나 확인시켜줌.
	public static final int LEN_UNLIMITED = 100;
	/**
	 * While true, each message 0 on handler deletes once and queues the next one, so deletion
	 * repeats until this turns false.
	 */
	public boolean delst = false;
	/**
	 * Filled by clearResult with the text left after the result part is cut off.
	 */
	private String frontText = "";
	/**
	 * Caret position chosen by evaluate for the last failure; resultFormating uses a local of the
	 * same name instead.
	 */
	public int errorCursor =0;
	private EditText mDisplay;
	private static final int REQUEST_CLEAR = 0;
	private Context mContext;
	private OnSecretActionListener mListener;
	private String[] checkChar = { "sin(", "cos(", "tan(", "ln(", "abs(", "log(",
			"^(", "\u221A(" };
	/**
	 * Marks a '(' followed by the 0x00AD character that has lost its ')'; onBackspace sets it,
	 * closeSignParenthesis consumes it.
	 */
	private boolean mIsOpenedSignParenthesis = false;
	public interface OnSecretActionListener {
		public void onSecretAction();
	};
	
	/**
	 * Null before onServiceConnected and after onServiceDisconnected; sendMessage silently drops
	 * text while it is null.
	 */
	private Messenger mMessenger = null;
	private ServiceConnection mParserServiceConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			
			SemLog.secD(TAG, "* Keystring parsing service * onServiceConnected()");
			
			// This is called when the connection with the service has been
			// established; keep a messenger to send key strings to the service.
			mMessenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			
			SemLog.secD(TAG, "* Keystring parsing service * onServiceDisconnected()");
			
	  
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mMessenger = null;
		}
	};	
	
	/**
	 * Handles replies from the parsing service. REQUEST_CLEAR (0), an accepted code, empties the
	 * display and tells the listener, which closes the keypad.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQUEST_CLEAR:
				onClear();
				mListener.onSecretAction();
				
				break;
			}
		}
	};
		
	/**
	 * Set as replyTo on every request, so service replies arrive in mHandler.
	 */
	private Messenger mReceiveMessenger = new Messenger(mHandler);		
	
	TextWatcher displayWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable input) {
			SemLog.secI(TAG, "!!!!!!!!!!!!!!!!!!!!afterTextChanged!!!!!!!!!!!!!!!!!!!!!!!");
			// Runs for this class's own edits too (insert, onBackspace, onClear's setText(""));
			// checkInput ignores blank text, so clearing sends nothing.
			checkInput();
		}
	};

	/**
	 * Auto-repeat delete: a message 0 with delst true runs onBackspace and immediately posts
	 * another message 0; once delst is false the message is ignored and the chain ends.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && delst) {
				onBackspace();
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Registers displayWatcher, so every edit of the display ends in checkInput().
	 */
	EventHandler(Context context, EditText display,
			OnSecretActionListener listener) {
		mContext = context;
		mDisplay = display;
		mListener = listener;
		mDisplay.addTextChangedListener(displayWatcher);
	}
	
	/**
	 * Starts the service before binding, so it stays started after disconnectParsingService
	 * unbinds. On SecurityException the bind never happens and mMessenger stays null, so later
	 * text is not checked.
	 */
	public void connectToParsingService()
	{
		try
		{
			Intent intent = new Intent(mContext.getApplicationContext(), 
				ParseService.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Start the service to make it a persistent service running in background
			mContext.startService(intent);
			mContext.bindService(intent, 
					mParserServiceConnection, Context.BIND_AUTO_CREATE);
			
		}
		catch (SecurityException e) {
  
			SemLog.secI(TAG, "SecurityException()");
			e.printStackTrace();
			
		}
		
	}		
	
	/**
	 * Call only after connectToParsingService has bound; the platform throws
	 * IllegalArgumentException when unbinding a connection that is not bound.
	 */
	public void disconnectParsingService()
	{
		
		// Unbind our existing service connection
		if (mParserServiceConnection != null) 
		{
			mContext.unbindService(mParserServiceConnection);
		}
        
	}
	
	
	private void sendMessage(String keystring) 
	{   		
		Bundle req = new Bundle();		
		req.putString(KEY_KEYSTRING, keystring);		
		// A fresh Message keeps what 0; the service sees only the bundle and replyTo.
		Message message = new Message();		
		message.setData(req);		
		message.replyTo = mReceiveMessenger;    
  		try 
  		{		
  			if ( mMessenger != null )
  			{			
	  			SemLog.secI(TAG, "sendMessage() KEY_KEYSTRING = "+keystring);
	  			mMessenger.send(message);		
  			}
  		} 
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
	}	

	public boolean getmCursorState() {
		return mCursorState;
	}

	public void setmCursorState(boolean mCursorState) {
		this.mCursorState = mCursorState;
	}

	public void showCursor() {
		mDisplay.setCursorVisible(true);
		setmCursorState(true);
	}

	public void goneCursor() {
		mDisplay.setCursorVisible(false);
		setmCursorState(false);
	}

	public void setSelecting(boolean isSelecting) {
		this.isSelecting = isSelecting;
	}

	public boolean isSelecting() {
		return isSelecting;
	}

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}
	
	public String getFrontText() {
		return frontText;
	}

	public void setFrontText(String frontText) {
		this.frontText = frontText;
	}
	public String getText(){
		return mDisplay.getText().toString();
	}
	/**
	 * Shared buffer behind getTextBuilder; each call clears and refills it, so a builder returned
	 * earlier changes on the next call.
	 */
	private StringBuilder sb = new StringBuilder();
	private void clearSB() {
		int len = sb.length();
		if (len != 0) {
			sb.delete(0, len);
		}
	}
	/**
	 * Uses mDisplay, not the view passed in; true when start and end of the selection differ.
	 */
	public boolean isMultiSelection(EditText view) {
		int start = getCursor(mDisplay, true);
		int end = getCursor(mDisplay, false);
		return start != end;

	}
	public StringBuilder getTextBuilder() {
		clearSB();
		return sb.append(mDisplay.getText());
	}
	public int getTextLength() {
		return mDisplay.getText().length();
	}

	/**
	 * Acts only on a change of state: on sends a shift key-down, off a shift key-up and deselects
	 * the view, then records the new state.
	 */
	public void onShift(View view, boolean onOff) {
		if (onOff != isSelecting) {
			if (onOff) { // 잠금
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_SHIFT_LEFT));
			} else { // 잠금 해제
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_SHIFT_LEFT));
				view.setSelected(false);
			}
			setSelecting(onOff);
		}
	}

	/**
	 * Cuts from the first '=' to the end, also taking a newline right before it. Example:
	 * "12+3\n=15" has '=' at 5 and '\n' at 4, so deletion starts at 4, leaving "12+3" as
	 * frontText. Without '=' nothing changes.
	 */
	public void clearResult() {
		StringBuilder text = getTextBuilder();
		int length = text.length();
		int EndCursor = getText().indexOf("=");
		if (EndCursor != -1) {
			if (EndCursor > 0 && text.charAt(EndCursor - 1) == '\n') {
				EndCursor = EndCursor - 1;
			}
			mDisplay.getText().delete(EndCursor, length);
			setFrontText(mDisplay.getText().toString());

		}
	}

	/**
	 * equalsPos holds the index of the '=' on the current line, or the sentinel 999999999 when that
	 * line has none. Letters after the '=' are narrowed to 85% width. The span from the '=' to the
	 * line end, or to the text end, is sized at 48 px.
	 */
	public SpannableStringBuilder changeColor(StringBuilder text) {
		SpannableStringBuilder output = new SpannableStringBuilder(text);
		int equalsPos = 999999999;
		// Empty input yields an empty builder with no spans.
		if (text.length() == 0) {
			output = output.append("");
		} else {
			ForegroundColorSpan fgColorSpan, fgColorSpanForDigit;
			for (int i = 0; i < text.length(); i++) {
				// New spans for each character: setting a span object again moves it.
				fgColorSpan = new ForegroundColorSpan(Color.BLACK);
				fgColorSpanForDigit = new ForegroundColorSpan(Color.GRAY);
				char ch = text.charAt(i);
				if (!Cmyfunc.isOnlyDigit(ch) || ch == ',') {
					output.setSpan(fgColorSpanForDigit, i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				switch (ch) {
				case '=':
					output.setSpan(fgColorSpan, i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					equalsPos = i;
					// Searched from the '=' itself, so the size span stops at the end of the same
					// line.
					int enter = output.toString().indexOf("\n", i);
					if (enter != -1) {
						output.setSpan(new AbsoluteSizeSpan(48, false), i,
								enter, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						output.setSpan(new AbsoluteSizeSpan(48, false), i,
								output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					break;

				case '\n':
					// Reset at each newline. Example: in "a=b1\nc", 'b' (index 2, past '=' at 1)
					// is narrowed, while 'c' after the newline is not.
					equalsPos = 999999999;
					output.setSpan(fgColorSpan, i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;

				default:
					if (i > equalsPos) {
						if (Character.isLetter(ch)) {
							output.setSpan(new ScaleXSpan(0.85f), i, i + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

					}
					output.setSpan(fgColorSpan, i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return output;
	}

	public SpannableStringBuilder changeColor(String text) {
		StringBuilder txt = new StringBuilder(text);
		return changeColor(txt);

	}

	/**
	 * Selection start may exceed end after a backward drag; true returns the smaller index, false
	 * the larger.
	 */
	public int getCursor(EditText v, boolean distribution) {
		int x = v.getSelectionStart();
		int y = v.getSelectionEnd();
		return distribution ? Math.min(x, y) : Math.max(x, y);
	}

	/**
	 * Replaces the selection only when shift-selecting a non-empty range that reaches the end of
	 * the text. Otherwise the caret jumps to the end. Either way the caret ends at the text end,
	 * so new text is always appended. mIsError is cleared first.
	 */
	public void insert(StringBuilder text) {
		mIsError=false;
		int startCursor = getCursor(mDisplay, true);
		int endCursor = getCursor(mDisplay, false);
		if (isSelecting() && endCursor == getTextLength()
				&& startCursor != endCursor) {
			mDisplay.getText().delete(startCursor, endCursor);
		} else {
			mDisplay.setSelection(mDisplay.getText().length());
		}

		Editable currentText = mDisplay.getText();
		int displaycursor = getCursor(mDisplay, false);
		// The inserted text is styled by changeColor before it reaches the Editable.
		currentText.insert(displaycursor, changeColor(text));

		displaycursor = getCursor(mDisplay, false);

		insertComma(text, displaycursor, displaycursor);
		displaycursor = mDisplay.getSelectionEnd();
	}

	private void insertComma(StringBuilder text, int start, int end) {

		String input = getText();
		if (input.length() == 0) {
			return;
		}

	}

	private void insertComma(String text, int start, int end) {
		StringBuilder s = new StringBuilder(text);
		insertComma(s, start, end);
	}

	/**
	 * Delegates to checkCharCount with ",".
	 */
	public int commaCount(StringBuilder s) {
		return checkCharCount(s, ",");
	}

	/**
	 * Length minus commas counted by checkCharCount. Example: "1,234" gives 5 - 1 = 4; empty gives
	 * 0.
	 */
	public int originCount(StringBuilder s) {
		int originCount = 0;
		if (s.toString().length() == 0) {
			return originCount;
		} else {
			originCount = s.toString().length() - commaCount(s);
		}
		return originCount;
	}

	/**
	 * Copies positions start to end-1 without commas into a new builder. Example: "1,234" with 0
	 * and 5 gives "1234". An empty source is returned as the same object.
	 */
	public StringBuilder removeSub(StringBuilder s, int start, int end) {
		StringBuilder sub = new StringBuilder();

		if (s.length() == 0) {
			return s;
		} else {
			for (int i = start; i < end; i++) {
				if (s.charAt(i) != ',') {
					sub.append(s.charAt(i));
				}
			}
		}
		return sub;
	}

	/**
	 * Counts non-overlapping matches, stepping past each by sub's length. The loop ends at the
	 * first search returning -1 or 0.
	 */
	public static int checkCharCount(StringBuilder src, String sub) {
		int count = 0, index = 0;
		if (src.length() == 0) {
			return 0;
		} else {
			while ((index = src.indexOf(sub, index)) > 0) {
				count++;
				index = index + sub.length();
			}
			return count;
		}
	}

	/**
	 * Strips commas and returns the error string for NaN. Text with an 'E' is returned as is.
	 * Otherwise it finds the leading run of '-' and Cmyfunc.isOnlyDigit characters, groups that
	 * number in US style and appends the rest. Example: "-1234567" has end 8 and start 1, so
	 * subtext "1234567" becomes "-1,234,567".
	 */
	public String changeNumFomat(String input) {
		String s; 
		if (input.length() == 0) {
			return "";
		} else {
			s = input.replaceAll(",", "");
			if (s.contains("NaN")) {
				return mContext.getResources().getString(R.string.error);
			}
			if (s.length() == 0) {
				return "";
			}

			StringBuilder sBuilder = new StringBuilder();
			int end = 0;
			int start = 0;
			if (s.contains("E")) {
				return s;
			}
			// Scans to i == length inclusive, so a string made only of the run gets end = length.
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length()
						|| (s.charAt(i) != '-' && !Cmyfunc.isOnlyDigit(s
								.charAt(i)))) {
					end = i;
					break;
				}
			}

			if (s.charAt(0) == '-') {
				start = 1;
			} else {
				start = 0;
			}

			if (s.charAt(0) == '-') {
				sBuilder.append("-");
			}
			String subtext = s.substring(start, end);
			if (subtext.contains("Infinity") || subtext.contains("NaN")) {
				return mContext.getResources().getString(R.string.error);
			}
			// correct String check
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			// Trial format. A subtext that Long.valueOf rejects gives the error string instead of
			// an exception. That covers an empty run, a value beyond long, or "12-3" with an inner
			// '-'.
			try {
				nf.format(BigDecimal.valueOf(Long.valueOf(subtext)));
			} catch (Exception e) {
				return mContext.getResources().getString(R.string.error);
			}
			String fx = nf.format(BigDecimal.valueOf(Long.valueOf(subtext)));
			sBuilder.append(fx);
			sBuilder.append(s.substring(end));
			return sBuilder.toString();
		}
	}

	static  String  deleteComma ( String dat )
	{
		return dat.replace(",","");
	}
	
	/**
	 * Reads the id from TelephonyManager.getDeviceId, logs it, and shows it in a dialog that only
	 * the OK button closes.
	 */
	static void showIMEIPanel(Context context) {
            
	    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imeiStr = mTelephonyManager.getDeviceId();
	    
	    SemLog.secD("MMI_IMEI_DISPLAY", "showIMEIPanel" + imeiStr);

	    // Not cancelable, so only OK dismisses it. The window type is set before show() adds the
	    // window: the window manager refuses a change of type after that.
	    AlertDialog alert = new AlertDialog.Builder(context)
	    .setTitle(R.string.imei)
	    .setMessage( imeiStr )
	    .setPositiveButton(android.R.string.ok, null)
	    .setCancelable(false)
	    .create();

	    // Make sure the popup is on top
	    alert.getWindow().setType( WindowManager.LayoutParams.TYPE_PRIORITY_PHONE );
	    alert.show();
	}
	
	/**
	 * Same getDeviceId lookup and dialog setup as showIMEIPanel; only the title differs, and
	 * nothing is logged.
	 */
	static void showMEIDPanel(Context context) {
	            
	    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String meidStr = mTelephonyManager.getDeviceId();

	    AlertDialog alert = new AlertDialog.Builder(context)
	    .setTitle(R.string.meid)
	    .setMessage( meidStr )
	    .setPositiveButton(android.R.string.ok, null)
	    .setCancelable(false)
	    .create();

	    // Make sure the popup is on top
	    alert.getWindow().setType( WindowManager.LayoutParams.TYPE_PRIORITY_PHONE );
	    alert.show();
	}
	
	/**
	 * Forwards the text of the edit field to the parsing service, which
	 * checks it for a secret code.
	 * 
	 * @param input
	 *            string contained in edit field
	 */
	private void handleTestmodeSecretCode(Context context, String input) {
		SemLog.secI(TAG, "handleTestmodeSecretCode() > input : "+input);
		// Checks the connection object, not mMessenger; sendMessage itself drops the text while
		// the service is not connected.
		if ( mParserServiceConnection != null )
		{
			sendMessage(input);
		}
		else
		{
			SemLog.secD(TAG, "handleTestmodeSecretCode() > CANNOT SEND MSG!! ");
		}

	}	

	public void checkInput() {
		String input = getText();
		
		// Returns before the flags are reset, so whitespace-only text leaves mIsError and
		// mEnterEnd unchanged.
		if ( input.trim().length() == 0 )
			return;
		
		// Let the parsing service check whether the input is a secret code.
		handleTestmodeSecretCode(mContext, input);	
		
		mIsError = false; // Error cursor가 위치한 에러상태 해제
		mEnterEnd = false;
	}
	public boolean isFactoryMode(){
		return true;
	}

	/**
	 * True only when the character right after the first '=' is an isOnlyDigit character or '-'.
	 * Example: "2+3=5" is true; "2+3=" is false, since '=' is last.
	 */
	public boolean isCheckResult() {
		boolean result = false;
		int equal = getTextBuilder().indexOf("=");
		if (equal != -1) {
			if ((mDisplay.getText().length() - 1) == equal) {
				result = false;
			} else {
				char ch = mDisplay.getText().charAt(equal + 1);
				if (Cmyfunc.isOnlyDigit(ch) || ch == '-') {
					result = true;
				}
			}
		} else if (equal == -1) {
			result = false;
		}
		return result;
	}

	 public void onClear() {
	        // setText("") fires displayWatcher, but checkInput returns early on empty text.
	        mDisplay.setText("");
	        mIsError = false;
	        mEnterEnd =false;
	        Cmyfunc.clearmOrigin();
	        mIsOpenedSignParenthesis = false;
	    }
	/**
	 * Counts '(' minus ')' over the whole text and appends that many ')'. Example: "((1+2" has
	 * balance 2 and becomes "((1+2))". A negative balance appends nothing.
	 */
	public void repairDisplay() {

		int par_num = 0;
		StringBuilder txt = getTextBuilder();
		for (int i = txt.length() - 1; i >= 0; i--) {
			if (txt.charAt(i) == ')')
				par_num--;
			if (txt.charAt(i) == '(')
				par_num++;
		}

		if (par_num != 0) {
			for (int i = 0; i < par_num; i++)
				mDisplay.getText().append(")");

		}

	}

	public void onEnter() {

	}

	/**
	 * Each '.' and '-' raises the limit by one, so they do not count. An exponent tail is kept
	 * whole and the head is cut to the limit minus the tail. Example: "-1.23456789E-5" with 6
	 * gives limit 9, tail "E-5", head 6, so "-1.234E-5". LEN_UNLIMITED skips all this.
	 */
	public static String sizeTruncate(String value, int maxLen) {
		if (maxLen != LEN_UNLIMITED) {
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) == '.' || value.charAt(i) == '-') {
					maxLen++;
				}
			}
			int ePos = value.lastIndexOf('E');
			String tailText = "";
			if (ePos != -1) {
				tailText = value.substring(ePos);
			}
			int tailLen = tailText.length();
			int maxHeadLen = maxLen - tailLen;
			value = value.substring(0,
					Math.min(value.length() - tailLen, maxHeadLen))
					+ tailText;
		}
		return value;
	}

	/**
	 * Convert double to string.
	 * 
	 * @param v
	 *            Value to be converted.
	 * @return The string representation of the double value.
	 */
	public static String doubleToString(double v) {

		double absv = Math.abs(v);
		int N = 10;
		int e = 0, len, i, p, R;
		String digits;
		StringBuffer buf;

		// Works on the absolute value; the sign is restored at the end.
		digits = Double.toString(absv);

		buf = new StringBuffer(digits);

		// Remove the exponent and update way.
		//
		int ePos = digits.lastIndexOf('E');
		// Example: 1.5E20 prints as "1.5E20", so e starts at 20 and buf keeps "1.5".
		if (ePos != -1) {
			e = Integer.parseInt(digits.substring(ePos + 1));
		}

		if (ePos != -1) {
			buf.setLength(ePos); // remove "E..." part
		}

		// Force the dot of form XXXXX.XXXXX_0X0X0X.
		//
		len = buf.length();
		for (p = 0; p < len && buf.charAt(p) != '.'; p++)
			;
		// e becomes the count of integer digits, including any exponent; the dot is then removed
		// so buf holds bare digits.
		e += p;
		if (p < len) {
			buf.deleteCharAt(p);
			len--;
		}

		// R is the number of digits kept. A 17-digit mantissa keeps 16; otherwise N=10 digits
		// after the point. Example: 1.0/3 prints "0.3333333333333333", so buf has 17 digits, e=1
		// and R=16.
		if ((e < 16 && len >= 17) || e < -9) {
			R = len - 1;
		} else {
			R = N + e;
		}

		// Rounds half up on digit R, turning trailing 9s into 0s.
		if (R < len) { // need round
			if (buf.charAt(R) >= '5') { // round up
				for (p = R - 1; p >= 0 && buf.charAt(p) == '9'; p--) {
					buf.setCharAt(p, '0');
				}

				if (p >= 0) {
					buf.setCharAt(p, (char) (buf.charAt(p) + 1));
				} else {
					// All digits were 9, so a leading 1 is added and the point moves right.
					// Example: 9.999999999999 has R=11 and becomes "1" plus zeros with e=2, giving
					// "10" after trimming.
					buf.insert(0, '1');
					// ? note that it should not exceed length
					R++;
					e++; // note the re-alignment
				}
			}

			buf.setLength(R);

		}

		// Exponents below -5 or above 15 give one digit before the point plus an exponent.
		// Example: 1.5E20 with e=21 becomes "1.5" with e=20.
		if (e < -5 || e > 15) {
			// switch to scientific format
			if (buf.length() > 0) {
				buf.insert(1, '.');
				e--;
			}
		} else {
			// switch to ordinary format
			for (i = len; i < e; i++) {
				buf.append('0');
			}
			for (i = e; i <= 0; i++) {
				buf.insert(0, '0');
			}
			if (e <= 0)
				e = 1;
			buf.insert(e, '.');
			e = 0;
		}

		// truncate the digits after decimal for fractional part.
		//
		len = buf.length();
		for (p = 0; p < len && buf.charAt(p) != '.'; p++)
			;

		// Digits beyond N after the point become zeros and are trimmed next. Example: the 1/3 case
		// keeps "0.3333333333".
		int dotlen = len - p - 1;
		if (dotlen > N) {
			dotlen -= N;
			for (i = 0; i < dotlen; i++) {
				buf.setCharAt(p + N + i + 1, '0');
			}
		}

		// remove zero at tail.
		//
		for (p = len - 1; p >= 0 && buf.charAt(p) == '0'; p--) {
			buf.deleteCharAt(p);
		}
		if (p >= 0 && buf.charAt(p) == '.') {
			buf.deleteCharAt(p);
		}

		// Add the exponent part.
		//
		if (e != 0) {
			buf.append('E').append(e);
		}

		if (v < 0) { // handle the minus
			buf.insert(0, '-');
		}
		return buf.toString();
	}


	/**
	 * Converts, then truncates to maxLen with sizeTruncate.
	 */
	public static String doubleToString(double x, int maxLen) {
		String str = doubleToString(x);
		str = sizeTruncate(str, maxLen);
		return str;
	}

	/**
	 * Normalises through double and BigDecimal. Plain results get 5 decimals, 'E' forms 8 mantissa
	 * decimals. Input Double.parseDouble rejects, or an infinite value BigDecimal.valueOf refuses,
	 * throws NumberFormatException from here, not SyntaxException.
	 */
	public String resultFormating(String strValue) throws SyntaxException {
		if (strValue == null || strValue.length() < 1) {
			return "";
		}

		strValue = BigDecimal.valueOf(Double.parseDouble(strValue)).toString();
		if (strValue.lastIndexOf("E") == -1) {

			strValue = resultFormating(strValue, 5);

		} else {
			strValue = resultFormating(strValue, 8);
		}

		return strValue;
	}

	/**
	 * Rounds the result string to the given number of digits.
	 * 
	 * @param strValue
	 *            : result string
	 * @param nRound
	 *            : number of digit for rounding
	 * @return rounded result string
	 * @throws SyntaxException
	 */
	private String resultFormating(String strValue, int nRound) throws SyntaxException {

		// nRound acts as the number of decimals kept. nParam adds the integer digits, or subtracts
		// zeros after the point for values below one, to form a precision for MathContext.
		String strAbsValue = "";
		BigDecimal bigTemp;
		int nTmpDotPos = 0; // Dot position of temporal result string
		int nTmpIntNumLen = 0; // Size of integer number of temporal result
								// string
		int nOriEPos = 0;
		// result value trimming === 결과값 반올림!!
		if (nRound >= 1) {
			try {
				nOriEPos = strValue.lastIndexOf("E");
				if (nOriEPos != -1) {

					// An exponent form whose plain form is under 16 characters is returned plain,
					// unrounded.
					if (BigDecimal.valueOf(Double.valueOf(strValue))
							.toPlainString().length() < 16) {
						strValue = BigDecimal.valueOf(
								Double.valueOf(strValue)).toPlainString();
						return strValue;
					}
					strAbsValue = BigDecimal.valueOf(
							BigDecimal.valueOf(Double.parseDouble(strValue
									.substring(0, nOriEPos - 1))).doubleValue())
							.abs().toString();
				} else {
					strAbsValue = BigDecimal.valueOf(
							BigDecimal.valueOf(Double.parseDouble(strValue))
									.doubleValue()).abs().toString();
				}
			} catch (Exception e) {
				mIsError = true;
			
				int errorCursor;
				if (strValue.indexOf("÷0") != -1) {
					errorCursor = strValue.indexOf("÷0") + 1;
				} else {
					errorCursor = strValue.length() - 1;
				}
			      String errorMsg = e.getMessage();
			      if (errorMsg == null) errorMsg = "null";

			      if (errorMsg.contains("Division by zero")) {
			    	  throw exception.set(R.string.Error7, errorCursor);
			      }
			      throw exception.set(R.string.error, errorCursor);

			}

			// check the number of integer part
			nTmpDotPos = strAbsValue.lastIndexOf(".");
			if (nTmpDotPos != -1) {
				nTmpIntNumLen = strAbsValue.substring(0, nTmpDotPos).length();
			} else {
				nTmpIntNumLen = strAbsValue.length();
			}

			// Example: "0.00123456789" gives integer length 1, reduced by three zeros to -2;
			// nRound 5 then gives precision 3, so 0.00123, five decimals.
			if (strAbsValue.charAt(0) == '0') {
				char cVal = 0;
				for (int i = 0; i < strAbsValue.length(); i++) {
					cVal = strAbsValue.charAt(i);

					if (cVal == '.')
						continue;

					if (cVal == '0') {
						nTmpIntNumLen--;
					} else {
						break;
					}
				}
			}

			int nParam = 0;
			// Example: "123.456789" with nRound 5 has 3 integer digits, so precision 8 gives
			// 123.45679.
			if (nRound + nTmpIntNumLen >= 0) {
				nParam = nRound + nTmpIntNumLen;
			} else {
				nParam = nRound;
			}

			// MathContext object to implement the number of significance
			MathContext mc = new MathContext(nParam, RoundingMode.HALF_UP);

			// Round string result with MathContext object

			if (nOriEPos != -1) {
				bigTemp = BigDecimal.valueOf(Double.parseDouble(strValue
						.substring(0, nOriEPos))).round(mc);
			} else {
				bigTemp = BigDecimal.valueOf(Double.parseDouble(strValue)).round(
						mc);
			}

			String strRtn = bigTemp.toString();
			// A value equal to its int cast loses its fraction, so "5.0" becomes "5".
			if (bigTemp.doubleValue() == (int) bigTemp.doubleValue()) // 정수인
																		// 결과값이
																		// 소숫점가지게전달된
																		// 경우.
			{
				if (strRtn.lastIndexOf(".") > 0) {
					strRtn = strRtn.substring(0, strRtn.lastIndexOf("."));
				}
			}
			nTmpDotPos = strRtn.lastIndexOf(".");
			// If the original value has an exponent part
			if (nOriEPos != -1) {
				// If the decimal point of temporal result string is exist
				if (nTmpDotPos != -1) {
					int nDotNum = strRtn.length() - nTmpDotPos - 1; // Number of
																	// digit
																	// after
																	// decimal
																	// point
					for (int i = nRound - nDotNum; i > 0; i--) {
						strRtn += "0";
					}
				} else {
					int nDotNum = 0; // Number of digit after decimal point
					strRtn += ".";
					for (int i = nRound - nDotNum; i > 0; i--) {
						strRtn += "0";
					}
				}
				strRtn += strValue.substring(nOriEPos);

			} else {
				// Plain results drop trailing fractional zeros, so "12.50" becomes "12.5".
				if (nTmpDotPos != -1) {
					while (strRtn.charAt(strRtn.length() - 1) == '0') {
						strRtn = strRtn.substring(0, strRtn.length() - 1);
					}
				}
			}

			strValue = strRtn;
		}

		return strValue;
	}

	// 계산하여 결과값을 리턴하는 함수
	public String evaluate(StringBuilder input, boolean checkEnter)
			throws SyntaxException {
		// CExpression first validates the input; a rejected expression puts the error cursor at
		// the end of the display text.
		CExpression exp = new CExpression();
		boolean state = exp.checkInputExp(input, checkEnter);
		if (state == false) {
			throw exception.set(R.string.error, getTextLength());
		}
		// Failures set mIsError and errorCursor. Example: "8÷0" has "÷0" at 1, so the cursor goes
		// to 2. Error10 and Error13 pass through; division by zero maps to Error7 and anything
		// else to the generic error.
		try {
			return exp.evaluateExp();
		} catch (SyntaxException e) {
			mIsError = true;
			if(input.indexOf("÷0")!=-1){
				errorCursor = input.indexOf("÷0")+1;
			}else{
				errorCursor = input.length() - 1;
			}
			String errorMsg = e.getMessage();
			int error = e.message;
			if (errorMsg == null) errorMsg = "null";
			if (errorMsg.contains("Division by zero")) {
				throw exception.set(R.string.Error7, errorCursor);
			}
			if(error == R.string.Error10 || error == R.string.Error13){
				throw exception.set(error, errorCursor);
			}
			throw exception.set(R.string.error, errorCursor);

		} catch (Exception e) {
			mIsError = true;
			if(input.indexOf("÷0")!=-1){
				errorCursor = input.indexOf("÷0")+1;
			}else{
				errorCursor = input.length() - 1;
			}
			String errorMsg = e.getMessage();
			if (errorMsg == null) errorMsg = "null";
			if (errorMsg.contains("Division by zero")) {
				throw exception.set(R.string.Error7, errorCursor);
			}
			throw exception.set(R.string.error, errorCursor);
		}
	}

	/**
	 * Wipes the display when mEnterEnd is set.
	 */
	public void onEnterEnd() {
		if (mEnterEnd) {
			onClear();
		}
	}

	public void onDecimal() {

	}

	public void onParenthesis() {
		 
	}

	/**
	 * When Cmyfunc's origin text appears in the display, it is kept only if a binary operator (per
	 * isOpByTwo) or '!' follows it. When it ends the text or is followed by anything else, it is
	 * cleared.
	 */
	public void onClearOrigin() {
		// 계산결과값이 텍스트에 나타나있고 여전히 mOrigin값이 0이 아닐때(숫자가 입력된 상태일때)
		// 수식과 숫자를 이어붙이면 mOrigin을 지운다
		int len = Cmyfunc.getmOrigin().length();
		if (len != 0) {
			int index = getText().indexOf(Cmyfunc.getmOrigin());
			if (index != -1) {
				if ((len + index) < getTextLength()) {
					char ch = getText().charAt(len + index);
					if (Cmyfunc.isOpByTwo(ch)) {
						return;
					}
					if(ch == '!') return;
				}
				// 뒤에 입력이 없는 경우!!
				Cmyfunc.clearmOrigin();
			}
		}
	}

	/**
	 * Deletes by token: from the last token found by Cmyfunc.whereLastToken to the end of the
	 * text, not from the caret. A trailing isDigit character, or text with no token, instead gets
	 * one DEL key event. mEnterEnd is cleared and onClearOrigin runs first.
	 */
	public void onBackspace() {
		if (mEnterEnd == true) {
			mEnterEnd = false;
		}
		onClearOrigin();
		String displayText = getText();
		int len = getTextLength();
		int nOpenPos = -1;
		int index = Cmyfunc.whereLastToken(displayText ,false);
		int displayCursor = mDisplay.getSelectionStart();
				
		// A token at the 0x00AD character right after '(' is widened to include the '(' and the
		// open-sign flag is dropped.
		if((index != -1) && displayText.charAt(index) == 0x00AD && index > 0 && displayText.charAt(index - 1) == '(')
		{
			index = index - 1;
			mIsOpenedSignParenthesis = false;
		}
		// ÷ 뒤에 괄호가 붙어있을 때 덩어리로 지우기!
		if (index != -1 && displayText.charAt(index) == ')') {
			nOpenPos = displayText.lastIndexOf('(', index) ;
			
			if ( (nOpenPos != -1) && (displayText.charAt(nOpenPos + 1) == 0x00AD) )
			{
				mIsOpenedSignParenthesis = true;
			}
			mDisplay.getText().delete(index, len);
			displayCursor = mDisplay.getSelectionStart();
			insertComma("", displayCursor, displayCursor);
			return;
		}
		// number일때
		if (displayText.length() > 0
				&& Cmyfunc.isDigit(displayText.charAt(len - 1))) {
			mDisplay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL));
			
			
		} else {
			// 토큰이 하나만 나왔을때
			if (index != -1) {
			
				// Deleting a '(' that opens with the 0x00AD character leaves no sign parenthesis
				// to close.
				if(displayText.charAt(index) == '(' && (index + 1) < len && displayText.charAt(index + 1) == 0x00AD )
				{
					mIsOpenedSignParenthesis = false;	
				}				
				mDisplay.getText().delete(index, len);
			} else { // 토큰이 안나오고 {'=',')'}가 나올수도있고(.)나 3과 같이 단독적인 문자가 나올수도있는경우
				mDisplay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL));
			}
			displayCursor = mDisplay.getSelectionStart();
			insertComma("", displayCursor, displayCursor);
		}
	}

	public void onPlusMinus() {

	}

	public void onFraction() {

	}

	public void onAbs() {

	}	
	
	/**
	 * Appends a styled ')' only while the flag is set; the flag is cleared either way, so a second
	 * call adds nothing.
	 */
	public void closeSignParenthesis()
	{
		if ( mIsOpenedSignParenthesis )
			mDisplay.getText().append(changeColor(")"));
				
		mIsOpenedSignParenthesis = false;
	}
	
	public boolean isOpenedSignParenthesis()
	{
		return mIsOpenedSignParenthesis;
	}


}
