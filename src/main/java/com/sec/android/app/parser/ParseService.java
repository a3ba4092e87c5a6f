/*
 * Receives dialer keystrings either from startService extras or from a bound Messenger, and passes
 * each one to process(). process() runs a fixed order of checks to decide whether to drop the
 * keystring, hand a PIN/PUK MMI to telephony, broadcast a secret-code intent for a table entry, or
 * broadcast a short code for certain sales codes. initialize() must run before process() because
 * it recomputes the gate flags that process() reads: keystring blocking, jig state and factory
 * mode. Both entry points share these flags through static and instance fields, and a registered
 * broadcast can force factory mode over the SIM and file checks.
 */
package com.sec.android.app.parser;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.util.SemLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ParseService extends Service {
	/**
	 * True unless the ship property reads TRUE; a missing property defaults to FALSE, which makes
	 * this true.
	 */
	public static final boolean IS_DEBUG = !SemSystemProperties
			.get("ro.product_ship", "FALSE").trim().toUpperCase()
			.equalsIgnoreCase("TRUE");
	private static final String TAG = "ParseService";

	private static final String CSC_SALES_CODE = "GeneralInfo.SalesCode";
	private static final String JIG_SYS_PATH = "/sys/class/sec/switch/attached_dev";
	private static final String PATH_FACTORYMODE = "/efs/FactoryApp/factorymode";
	private static final String MODEL_NAME = SemSystemProperties
			.get("ro.product.model", "Unknown").trim().toLowerCase();

	/**
	 * Filled in onCreate(); the last branch of process() compares it against a fixed set of codes.
	 */
	public static String mSalesCode = "NONE";
	/**
	 * Starts blocked; initialize() sets it false only while a jig is detected.
	 */
	private static boolean sIsKeystringBlocked = true;
	private static boolean sIsFactoryMode = false;
	/**
	 * Once the factory SIM broadcast sets this, initialize() stops recomputing sIsFactoryMode, so
	 * the forced value holds until the process ends.
	 */
	private static boolean sIsReceivedFactoryModeIntent = false;

	private static final String FACTORY_SIM_MODE = "android.intent.action.SET_FACTORY_SIM_MODE";
	private static final String KEY_KEYSTRING = "KEYSTRING";
	private static final String USER_DATA = "USERDATA";
	private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

	private KeystringCommon mKeystringTable = null;
	/**
	 * Set from each bound message; false makes the matching branches of process() report a hit
	 * without acting. onStartCommand() never sets it and reuses the last value.
	 */
	private boolean mIsUserData = true;
	private boolean mIsJigOn = false;
	/**
	 * Keeps the table from being rebuilt more than once per service instance when a jig is seen.
	 */
	private boolean mIsTableRefreshed = false;

	/**
	 * What code the bound client gets back after a keystring is recognised.
	 */
	private static final int REQUEST_CLEAR = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		loadSalesCodeFromCSC();
		SemLog.secI(TAG, "onCreate()");

		// Must exist before initialize(), which calls updateHiddenMenu() on the table.
		if (mKeystringTable == null)
			mKeystringTable = new KeystringCommon(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FACTORY_SIM_MODE);
		registerReceiver(mBroadcastReceiver, intentFilter);
		initialize();

	}

	@Override
	public IBinder onBind(Intent intent) {
		SemLog.secI(TAG, "onBind()");
		return mMessenger.getBinder();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		SemLog.secI(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		SemLog.secI(TAG, "onDestroy()");
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		if (mKeystringTable != null)
			mKeystringTable.unregisterReceiverForHiddenMenuList();
		super.onDestroy();
		// Ending the process after teardown means every static flag, including a forced factory
		// mode, starts from its initial value on the next start.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		SemLog.secI(TAG, "onStartCommand()");
		String keystring = "";

		if (intent != null) {
			keystring = intent.getStringExtra(KEY_KEYSTRING);
		}
		SemLog.secI(TAG, "Get Keystring via start service : " + keystring);

		// Flags are recomputed on every start, so a change in jig, SIM or factory file is seen
		// before this keystring is checked.
		initialize();
		// A missing extra gives null, which is skipped; the empty default only survives when the
		// intent itself is null.
		if (keystring != null)
			process(keystring);

		SemLog.secE(TAG, "onStartCommand() - return START_STICKY");
		return START_STICKY;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SemLog.secD(TAG, "mBroadcastReceiver action = " + action);
			// Only the factory SIM action is registered, so receiving it forces factory mode and
			// marks it as forced.
			if (action.equals(FACTORY_SIM_MODE)) {
				sIsFactoryMode = true;
				sIsReceivedFactoryModeIntent = true;
			}
		}
	};

	private final Handler mBindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			SemLog.secD(TAG, "Get Keystring via bind service");
			Message message = Message.obtain();
			message.copyFrom(msg);
			Bundle data = message.getData();

			String keystring = data.getString(KEY_KEYSTRING);
			// A missing flag counts as user data, so the keystring is acted on.
			mIsUserData = data.getBoolean(USER_DATA, true);
			if (keystring != null) {
				// initialize() is not called on this path, so the gates reflect the last
				// onCreate() or onStartCommand().
				boolean isKeyString = process(keystring);
				if (isKeyString) {
					try {
						// The reply goes to the original message's replyTo, not the copy read
						// above.
						msg.replyTo.send(Message.obtain(null, REQUEST_CLEAR));
					} catch (RemoteException e) {
						SemLog.secD(TAG, "RemoteException" + e);
					}

				}
			}
		}
	};
	private final Messenger mMessenger = new Messenger(mBindHandler);

	private boolean initialize() {
		// The jig file is read here and again below, so each initialize() reads it at least twice.
		if (isJigOn() && !(mIsTableRefreshed)) {
			SemLog.secI(TAG,
					"initialize():if isJigOn(), refresh mKeystringTable");
			mKeystringTable = new KeystringCommon(this);
			mIsTableRefreshed = true;
		}

		sIsKeystringBlocked = isKeyStringBlocked();
		mIsJigOn = isJigOn();
		mKeystringTable.updateHiddenMenu();
		if (!sIsReceivedFactoryModeIntent)
			sIsFactoryMode = isFactorySim();
		return true;
	}

	private synchronized boolean process(String keystring) {
		boolean isKeyString = false;

		// Table lookups use the stripped form, while the prefix and length checks below use the
		// raw input, so separators matter to those branches.
		String keystring_noSeparators = PhoneNumberUtils.stripSeparators(
				keystring);

		// First gate: on non-eng builds, a hidden-menu keystring is dropped when the hidden menu
		// is off, no jig is attached, isVzwFamily() holds and the model is not the excluded one;
		// it then reaches no later branch.
		if (!Build.TYPE.equals("eng") && !mKeystringTable.isHiddenMenuOn()
				&& !mIsJigOn
				&& mKeystringTable.isHiddenKeyString(keystring)
				&& mKeystringTable.isVzwFamily()
				&& !"SCH-I545L".equalsIgnoreCase(MODEL_NAME)) {

			SemLog.secE(TAG,
					"process() > Keystring blocked since hiddnemenu is disabled > return false");

		} else if ((keystring.startsWith("**04") || keystring
				.startsWith("**05")) && keystring.endsWith("#")) {
			// PIN/PUK change MMI codes are handed to telephony
			if (!mIsUserData) {
				SemLog.secI(TAG, "Input from ext source");
				isKeyString = true;
			} else {
				// The MMI goes to the default voice subscription; the caller cannot choose one.
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				int subscription = 
						SubscriptionManager.getDefaultVoiceSubscriptionId();

				SemLog.secD(TAG, "Sending MMI on subscription :" + subscription);

				telephonyManager.handlePinMmiForSubscriber(subscription,
						keystring);
				isKeyString = true;
			}
		} else if (mKeystringTable.hasKeystring(keystring_noSeparators)) {
			// An entry passes if factory mode is on or the entry does not need it, then if
			// blocking is off or the entry is not marked blockable. An entry with no URI falls
			// through and returns false.
			if (sIsFactoryMode
					|| !mKeystringTable
							.getFactorymodeFlag(keystring_noSeparators)) {
				if (!sIsKeystringBlocked
						|| !mKeystringTable
								.getKeystringBlockFlag(keystring_noSeparators)) {

					Uri uri = mKeystringTable.getUri(keystring_noSeparators);
					if (uri != null) {
						if (!mIsUserData) {
							SemLog.secI(TAG, "Input from ext source");
							isKeyString = true;
						} else {
							SemLog.secE(TAG, "uri : " + uri.toString());
							String packageForBroadcast = mKeystringTable
									.getPackage(keystring_noSeparators);
							// The broadcast is limited to the entry's package, after two package
							// names are remapped to their configured targets below.
							Intent intent = new Intent(SECRET_CODE_ACTION, uri);
							intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(0x01000000);
							if ("com.android.mms"
									.equals(packageForBroadcast)) {
								packageForBroadcast = SemFloatingFeature
										.getInstance()
										.getString(
												"SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME",
												"com.android.mms");
							}
							if ("com.sec.android.Preconfig"
									.equals(packageForBroadcast)) {
								packageForBroadcast = "com.samsung.sec.android.application.csc";
							}
							SemLog.secD(TAG, "Package for Broadcast : "
									+ packageForBroadcast);
							intent.setPackage(packageForBroadcast);
							sendBroadcast(intent);
							SemLog.secI(TAG, "Go Keystring : "
									+ keystring_noSeparators);
							isKeyString = true;
						}
					}
				} else {
					SemLog.secE(TAG, "sIsKeystringBlocked:"
							+ sIsKeystringBlocked);
				}
			} else {
				SemLog.secE(TAG, "sIsFactoryMode:" + sIsFactoryMode);
			}
		} else if ((keystring.length() == 9) && keystring.startsWith("##")
				&& keystring.endsWith("#")
				&& (!("**".equals(keystring.substring(4, 6))))
				&& (!("##201*35#".equals(keystring)))
				&& ("XAS".equals(mSalesCode) || "XAR".equals(mSalesCode)
						|| "BST".equals(mSalesCode)
						|| "SPR".equals(mSalesCode) || "VMU"
							.equals(mSalesCode))) {
			if (!mIsUserData) {
				SemLog.secI(TAG, "Input from ext source");
				isKeyString = true;
			} else {
				SemLog.secE(TAG, "Entering ##_#!!!");
				Intent intent = new Intent(
						SECRET_CODE_ACTION,
						Uri.parse("android_secret_code://MSL_OTKSL"));  
				// Sends only the six inner characters: "##123456#" gives "123456". Receivers must
				// hold the named permission.
				intent.putExtra("String", keystring.substring(2,
						keystring.length() - 1));  
				sendBroadcast(intent, "com.sec.android.app.hiddenmenu.permission.KEYSTRING");
				isKeyString = true;
			}
		} else {
			SemLog.secE(TAG, "Keystring not in the list");
		}
		return isKeyString;
	}

	public static boolean isKeyStringBlocked() {
		boolean isBlocked = true;

		// Blocking depends on the jig alone: attached means unblocked.
		if (isJigOn()) {

			SemLog.secE(TAG,
					"isKeyStringBlocked > Keystring access unblocked by isJigOn()");
			isBlocked = false;
		} else {
			SemLog.secD(TAG, "isKeyStringBlocked : return true");
		}
		return isBlocked;
	}

	public static boolean isJigOn() {
		File jig_file = new File(JIG_SYS_PATH);
		boolean bJigOn = false;
		if (jig_file.exists()) {

			String jigvalue = readOneLine(JIG_SYS_PATH);
			SemLog.secD(TAG, "isJigOn(), JIG value : " + jigvalue);
			try {
				// Matches "JIG" anywhere in the first line, case-insensitively.
				if (jigvalue.toUpperCase().contains("JIG")) {
					SemLog.secD(TAG, "isJigOn(), JIG ON");
					bJigOn = true;
				} else {
					SemLog.secD(TAG, "isJigOn(), Wrong value");
					bJigOn = false;
				}
			} catch (Exception e) {
				SemLog.secD(TAG, "isJigOn(), value has unknown");
				bJigOn = false;
			}

		} else {
			SemLog.secD(TAG, "isJigOn(), File Does not Exist!");
		}

		SemLog.secD(TAG, "isJigOn(), returning jig value : " + bJigOn);
		return bJigOn;
	}

	public static boolean isFactoryMode() {
		boolean ret = false;
		String factoryModeValue = readOneLine(PATH_FACTORYMODE);
		SemLog.secD(TAG, "isFactoryMode : " + factoryModeValue);
		// Returns true whenever the line lacks "ON", including a missing or empty file, because
		// readOneLine() then returns an empty string.
		if (!factoryModeValue.contains("ON")) {
			SemLog.secD(TAG, "isFactoryMode : return true");
			ret = true;
		} else {
			SemLog.secD(TAG, "isFactoryMode : return false");
		}
		return ret;
	}

	public boolean isFactorySim() {
		boolean ret = false;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		// Only an exact match with the fixed IMSI counts; otherwise the factory-mode file decides.
		if (imsi != null && "999999999999999".equals(imsi)) {
			SemLog.secD(TAG, "isFactorySim : true");
			ret = true;
		} else {
			SemLog.secD(TAG, "isFactorySim : false");
			ret = isFactoryMode();
		}
		return ret;
	}

	private static String readOneLine(String filepath) {

		String result = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		File file = new File(filepath);
		// A missing file yields an empty string, so callers can call string methods on the result
		// without null checks.
		if (!file.exists()) {
			return "";
		}

		try {
			fileReader = new FileReader(filepath);
			bufferedReader = new BufferedReader(fileReader, 8096);
			if (bufferedReader != null) {
				result = bufferedReader.readLine();
			}
		} catch (FileNotFoundException fe) {
			SemLog.secE(TAG, "FileNotFoundException");
			fe.printStackTrace();
		} catch (IOException ie) {
			SemLog.secE(TAG, "IOException");
			ie.printStackTrace();
		} finally {
			try {
				if (fileReader != null)
					fileReader.close();
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				SemLog.secE(TAG, "IOException");
				e.printStackTrace();
			}
		}

		// An empty file makes readLine() return null, also mapped to an empty string; surrounding
		// whitespace is trimmed.
		return (result == null) ? "" : result.trim();
	}

	private void loadSalesCodeFromCSC() {
		mSalesCode = SemSystemProperties.getSalesCode();
		// The CSC file is consulted only when the system property is null or empty.
		if (mSalesCode == null || mSalesCode.isEmpty()) {
			SemLog.secI(TAG, "Get sales code from csc files");
			CscParser csc = new CscParser(CscParser.getCscFilePath());
			mSalesCode = csc.get(CSC_SALES_CODE);
		}
		SemLog.secD(TAG, "SalesCode : " + mSalesCode);
	}
}
