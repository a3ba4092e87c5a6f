package com.sec.android.app.parser;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * Builds a table mapping each keystring to whether it is always open on this device. The flags
 * come from the sales code, country code, product name and phone type.
 */
public class KeystrBlockCheck {
	private String device;
	private String mName;
	private int mPhoneType;
	private String mNetworkCountry;
	private String mResultKeystring;
	private String IMEI_NUMBER;
	private boolean mIsModelGSM;
	
	/**
	 * These are read once when the class loads and stay fixed for the process. The sales code is
	 * upper-cased so the equals checks against upper-case literals work. The country code keeps
	 * its case, so those comparisons are case-sensitive.
	 */
	private static final String mSalesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase();
	private static final String mModelName = SystemProperties.get("ro.product.model", "Unknown").trim().toLowerCase();
	private static final String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();
	/**
	 * The map is static but is replaced on every construction. All instances therefore share
	 * whichever table was built last.
	 */
	private static HashMap<String, Boolean> mAlwaysOpenKeystringList;
	
	/**
	 * These are always open on every device. They are written into the map before any
	 * carrier-specific entry, so a later put of the same key would override them.
	 */
	private static final String[] mGlobalOpenKeystringList = 
	{ "*#12580*369#",
	  "*#0011#",
	  "*#22558463#",
	  "*#0*#",
	  "*#0228#",
	  "*#0283#",
	  "*#06#",
	  "*#7353#",
	  "*#66336#",
	  "*#22228378#",
	  "*#1106#"
	};
	public KeystrBlockCheck(Context context) {

		this.device = 					SystemProperties.get("ro.product.device", "Unknown").trim().toLowerCase();
		this.mName = 					SystemProperties.get("ro.product.name", "Unknown").trim().toLowerCase();

		// These are placeholders that initSettings overwrites before any flag is computed.
		this.mPhoneType = 				1;
		this.mNetworkCountry = 			"open";
		this.mResultKeystring =		 	"";
		this.mIsModelGSM =				true;
		this.IMEI_NUMBER =				"";

		// initSettings must run first. It creates the map and sets the phone type and IMEI that
		// the flag setup reads, and every put would throw on a null map.
		this.initSettings(context);
		
		this.setFlagsForAlwaysOpenKeystrings();
	}
	
	private void initSettings(Context context) {

		//  Retrieve some system and device information
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE is treated below as a device without a phone radio.
		this.mPhoneType = tm.getPhoneType();

		// If this returns null, the string concatenations below put the text "null" into the
		// IMEI-based keys.
		this.IMEI_NUMBER = tm.getDeviceId();
		
		this.mNetworkCountry = "us";
		
		// This is a fresh map, so entries from any earlier instance are dropped.
		mAlwaysOpenKeystringList = new HashMap<String, Boolean>();
		
		// This field does not exclude radio-less devices. The local isModelGSM in
		// setFlagsForAlwaysOpenKeystrings does, so the two can differ.
		this.mIsModelGSM =  !isModelCDMA() && !mSalesCode.equals("TFN");
	}
	
	/**
	 * Returns true when the sales code equals any listed code, ignoring case. For example, "VZW"
	 * gives true and "ATT" gives false.
	 */
	public static final boolean isModelCDMA() {		
		boolean result                = false;
		String[] cdmalist = { "VZW", "SPR", "XAS", "VMU", "BST", "USC", "MTR", "XAR", "SKT", "KTT", "LGT", "SKC", "KTC", "LUC", "SKO", "KTO", "LUO", "ANY", "KOO", "ACG" };
		
		for (int count = 0; count < cdmalist.length; count++){

			// Codes are skipped until one matches. After a match, every remaining pass sets result
			// to true again, so it cannot revert.
			if ((result == false) && !cdmalist[count].equalsIgnoreCase(mSalesCode)){
				continue;
			}
			
			result = true;
		}

		return result;
	}
	
	public void setFlagsForAlwaysOpenKeystrings() {
		// General
		final boolean			isModelWifi = (this.mPhoneType == (TelephonyManager.PHONE_TYPE_NONE)) ;
		final boolean			isModelGSM = !isModelWifi && ((!isModelCDMA()) && !(mSalesCode.equals("TFN")));
		final boolean			isModelCDMAIndia = !isModelWifi && (isModelCDMA());
			
		// Carriers
		final boolean			isModelTMO = mSalesCode.equals("TMB");
		final boolean			isModelVZW = mSalesCode.equals("VZW");
		final boolean			isModelSPR = (mSalesCode.equals("SPR") || mSalesCode.equals("XAS") || mSalesCode.equals("BST"));
		final boolean			isModelCRI = mSalesCode.equals("CRI");
		final boolean			isModelATT = (mSalesCode.equals("ATT") || mSalesCode.equals("AIO"));
		final boolean			isModelFRA = mSalesCode.equals("XEF");
		final boolean			isModelUSGSM = isModelGSM && (isModelATT || isModelTMO);
		final boolean			isModelUS = mCountryCode.equals("USA");
		// String.contains tests for a substring, not a whole entry. "TLS" matches, but so does
		// "LS", because it appears inside "TLS". The same holds for every slash-joined list below.
		final boolean			isModelCAN = "RWC/TLS/BMC/BWA".contains(mSalesCode)||"VTR/MCT/GLW".contains(mSalesCode)||"RCS/RWC/XAC/FMC/CAN/BMC/BWA/MTS/VMC/FNC/CHR/TLS/CLN/KDO/SOL/PCM/PMB/VTR/GLW/MTA/ESK/SPC".contains(mSalesCode);
		final boolean			isModelKOR = mCountryCode.equals("KOREA");
		final boolean			isModelSKT = isModelKOR && (mSalesCode.equals("SKT") || mSalesCode.equals("SKC") || mSalesCode.equals("SKO"));
		final boolean			isModelKTT = isModelKOR && (mSalesCode.equals("KTT") || mSalesCode.equals("KTC") || mSalesCode.equals("KTO"));
		final boolean			isModelLGT = isModelKOR && (mSalesCode.equals("LGT") || mSalesCode.equals("LUC") || mSalesCode.equals("LUO"));
		final boolean			isModelCTC = mSalesCode.equals("CTC");
		final boolean			isModelCHM = mModelName.contains("P5100") || mModelName.contains("P5110");
		final boolean			isModelTRF = mSalesCode.equals("TFN");
		final boolean			isModelVMU = mSalesCode.equals("VMU");	
		final boolean			isModelWE  = mName.endsWith("ue");	

		// Only limited by the country
		final boolean			isModelISRAEL = "ILO/PTR/PCL/CEL/MIR".contains(mSalesCode);	
		final boolean			isModelFRANCE = "FTM/SFR/BOG/FRE/DIG/VGF/NRJ/ORC/OUT/LPM/LBM/FTB/ORN".contains(mSalesCode);		
		final boolean			isModelINDIA = "INS/INU/NPL/ETR/TML/SLK".contains(mSalesCode);	
		final boolean			isModelPHILI = "XTC/SMA/GLB/XTE".contains(mSalesCode);
		final boolean			isModelSING = "SIN/MM1/STH/XSP".contains(mSalesCode);
		final boolean			isModelUK = "EVR/ORA/TMU/TMP/FTM/IDE/AMN/ORO/ORS/ORG/OPT/MST".contains(mSalesCode);	
		final boolean			isModelCHN = "CYV/OMN/TCL/VD2/VDI/VOD".contains(mSalesCode);
		final boolean			isModelGRE = "TEL".equals(mSalesCode);
		final boolean			isModelVFN = "ATL/CNX/TCL/VDH/VDI/VDP/VDR/VNL/VOP".contains(mSalesCode);
		final boolean			isModelVFR = "OMN/VD2/VDC/VDF/VGR/VNN/VOD/XFV".contains(mSalesCode);
		final boolean 			isModelMEXICO = "SWR/PRO/VOM/COA/XEF/BOG/NRJ/TIM/KPN/PLS/VNN/DTM/COS/CRO/MAX/MBM/TMH/TMS/TMZ/TNL/TPL/TRG/DTR/TTR/H3G/3IE/DRE/HUI/HTS/HTD/XEC/O2U/O2I/O2C/VIA/VIT/VID/VD2/VDR/OMN/ATL/VDF/VDP/TCL/VDI/VGR/VDH/VDC/CNX/AVF/CYV/SWC/MOB/VIP/SIM/MTL/VOD/VOP/TOP/XFV/SFR/EVR/ORA/TMU/TMP/FTM/IDE/AMN/ONE/ORO/ORS/ORG/OPT/MST"
			                            .contains(mSalesCode);

		final boolean    		isModelASEAN = "SIN/MM1/STH/XSP/MXI/CLM/XME/XTC/SMA/GLB/XTE/XSE/XXV/XEV/THL/THW/MYA/CAM/LAO".contains(mSalesCode);
		final boolean			isModelITALY = "DTM/MAX/TNL/TMZ/COA/TPL/TMS/COS/TTR/TRG/CRO/MBM/TMH/TBM/DTR/TNP".contains(mSalesCode);
		final boolean 			isModelTeleO2 = "O2U/O2I/O2C/VIA/VIT/VID/XEC".contains(mSalesCode);
		// Wifi
		final boolean			isModelAttWifi = isModelWifi && isModelATT;
		final boolean			isModelTmoWifi = isModelWifi && isModelTMO;	

		// Japan
		final boolean			isModelJPNDCN = (mCountryCode.equals("JP")) && (mSalesCode.equals("DCM"));
		final boolean			isModelJPNKDDI = (mCountryCode.equals("JP")) && (mSalesCode.equals("KDI"));
		
		// China / Taiwan / HK
		final boolean			isCHN = ("CHN".equals(mSalesCode) || "CHU".equals(mSalesCode) || "CTC".equals(mSalesCode) || "CHM".equals(mSalesCode) || "CHC".equals(mSalesCode));
		final boolean			isHKTW = ("TGY".equals(mSalesCode) || "BRI".equals(mSalesCode) || "CWT".equals(mSalesCode) || "TWN".equals(mSalesCode) || "FET".equals(mSalesCode) || "ZZH".equals(mSalesCode));
		
		// Mexico
		final boolean			isModelTCE = (mCountryCode.equals("MEXICO")) && (mSalesCode.equals("TCE"));
		
		//Special Sales Code for global Edtion, like ACG
		boolean isACG;
		// The device name counts as ACG when it ends in "WW", ignoring case. For example, "abcww"
		// gives true. The length check keeps substring from throwing on names shorter than two
		// characters.
		if("ACG".equalsIgnoreCase(mSalesCode))
			isACG = true;
		else if(device.length() >= 2)
			isACG = "WW".equalsIgnoreCase(device.substring(device.length()-2, device.length()));
		else
		    isACG = false;
		
		// Each entry is stored as true regardless of carrier or phone type.
		for (int count = 0; count < mGlobalOpenKeystringList.length; count++) {
			mAlwaysOpenKeystringList.put(mGlobalOpenKeystringList[count] , Boolean.valueOf(true));
		}

		// Each flag is autoboxed on put, so no stored value is ever null.
		mAlwaysOpenKeystringList.put( "#7465625*638*#", isModelGSM || isModelVMU  || isModelVZW  || isModelTCE);
		mAlwaysOpenKeystringList.put("#7465625*77*#",   isModelFRA || isModelVMU  || isModelFRANCE  || isModelVZW);
		mAlwaysOpenKeystringList.put("*#34971539#",     (isModelGSM) || isModelWifi || isModelSPR || isModelVMU || isModelKOR);

		// Korean operators
		mAlwaysOpenKeystringList.put("*147359*682*",    isModelKOR);
		mAlwaysOpenKeystringList.put("#758353266#646#", isModelKOR);
		mAlwaysOpenKeystringList.put("#5487587#682#",   isModelKOR);

		mAlwaysOpenKeystringList.put("##10306#",    isModelLGT);
		mAlwaysOpenKeystringList.put("*66723646#",  isModelSKT || isModelKTT || isModelLGT);

		mAlwaysOpenKeystringList.put("*#638732#",   isModelKOR);
		mAlwaysOpenKeystringList.put("##3282#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "SPR|BST|VMU|XAS"));
		mAlwaysOpenKeystringList.put("##33284#",   isModelSPR || isModelTRF || isModelCTC || isModelVMU || isModelCRI);
		mAlwaysOpenKeystringList.put("##786#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "VMU|SPR|BST|XAS|TRF"));
		mAlwaysOpenKeystringList.put("##4772579#",  isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##72786#",    isModelSPR || isModelTRF || isModelVMU);
		mAlwaysOpenKeystringList.put("##889#",      isModelSPR || isModelTRF || isModelVMU);
		
		mAlwaysOpenKeystringList.put("*#22745927",  isModelTRF);
		mAlwaysOpenKeystringList.put("*#83786633",  isModelVZW);
		mAlwaysOpenKeystringList.put("**6828378",   isModelVZW);
		mAlwaysOpenKeystringList.put("##7764726",   isModelVZW);
		mAlwaysOpenKeystringList.put("*#9999#", isModelVZW||isModelTMO);
		mAlwaysOpenKeystringList.put("*#8888#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "TMB|MTR"));
		// This entry is open on GSM or radio-less devices unless the sales code check matches one
		// of the excluded carriers.
		mAlwaysOpenKeystringList.put("*#2222#", (isModelGSM || isModelWifi) && !KeystringCommon.checkSalesCode(isACG,mSalesCode, "VZW|USC|MTR|XAR|SKT|SKC|SKO|KTT|KTC|KTO|LGT|LUC|LUO|ANY|KOO|TMB"));
		mAlwaysOpenKeystringList.put("*#1*#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "ATT|TMB|AIO|TRF|MTR"));
		mAlwaysOpenKeystringList.put("*#7284#", isModelVMU);
		mAlwaysOpenKeystringList.put("*#2263#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "LAO|CLM|MXI|XME|MYA|XEV|XXV|MM1|SIN|STH|XSP|XSE|CAM|THL|THW|GLB|SMA|XTC|XTE|ATT|TMB|AIO|TRF|MTR|BMC|RWC|TLS|VTR|BWA|FMC|KDO|GLW|PCM|MTA|SPC|MCT|SOL|ESK|VMC|DTM|TMZ|DTR"));
		mAlwaysOpenKeystringList.put("*#8736364#", isModelUSGSM || isModelAttWifi || isModelTmoWifi);
		mAlwaysOpenKeystringList.put("*#9090#", (isModelGSM || isModelWifi) && !KeystringCommon.checkSalesCode(isACG,mSalesCode, "KDI|DCM|SBM"));
		mAlwaysOpenKeystringList.put("*#222875#", isModelATT);
		mAlwaysOpenKeystringList.put("*#*#87222#*#*", isModelATT);
		mAlwaysOpenKeystringList.put("*#638#", isModelUS );
		mAlwaysOpenKeystringList.put("*#2627#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "ATT|AIO|TMB|MTR"));
		mAlwaysOpenKeystringList.put("*#0514#", isModelTMO);
		mAlwaysOpenKeystringList.put("*#33248#", isModelTRF);
		mAlwaysOpenKeystringList.put("*#232337#", isModelVMU || isModelVZW);
		mAlwaysOpenKeystringList.put("*#0000#", isModelCTC);
		mAlwaysOpenKeystringList.put("*#147235981#", isModelCTC);
		mAlwaysOpenKeystringList.put("*#1472359810#", isModelCTC);
		mAlwaysOpenKeystringList.put("3215987123580", isModelSPR || isModelTRF || isModelVMU);
		mAlwaysOpenKeystringList.put("*#86824#", isModelVMU || isModelCTC);
		mAlwaysOpenKeystringList.put("*#1111#", !KeystringCommon.checkSalesCode(isACG,mSalesCode, "VZW|USC|MTR|XAR|SKT|SKC|SKO|KTT|KTC|KTO|LGT|LUC|LUO|ANY|KOO|TMB"));
		mAlwaysOpenKeystringList.put("*#2663#", (isModelGSM || isModelWifi || isModelVMU || isModelATT || isModelTMO || isModelSPR || isModelCTC || isModelVZW || isModelKOR));
		mAlwaysOpenKeystringList.put("*#22745927#", isModelVZW || isModelTRF);
		mAlwaysOpenKeystringList.put("*#7412365*",  (isModelGSM || isModelWifi));
		mAlwaysOpenKeystringList.put("*#7412365#", isModelSPR || isModelVMU || isModelVZW || isModelKOR);
		mAlwaysOpenKeystringList.put("*123456#",    isModelSKT || isModelKTT || isModelLGT);
		mAlwaysOpenKeystringList.put("*1232580#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "SKT|SKC|SKO|LGT|LUC|LUO"));
		mAlwaysOpenKeystringList.put("*147359#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "KTT|KTC|KTO|LGT|LUC|LUO"));
		mAlwaysOpenKeystringList.put("319712358", isModelKOR);
		mAlwaysOpenKeystringList.put("*#248659#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "SKT|SKC|SKO|KTT|KTC|KTO|LGT|LUC|LUO|KOR|ANY|KOO|TGY"));
		mAlwaysOpenKeystringList.put("*##1235814863#", isModelKTT);
		mAlwaysOpenKeystringList.put("*#57739#", isModelLGT);
		mAlwaysOpenKeystringList.put("1478912358", isModelLGT);
		mAlwaysOpenKeystringList.put("##700629#", isModelLGT);
		mAlwaysOpenKeystringList.put("*#*#7415369#*#*", isModelLGT);
		mAlwaysOpenKeystringList.put("*#197328640#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "ATT|TMB|AIO|TRF|MTR|BMC|RWC|TLS|VTR|BWA|FMC|KDO|GLW|PCM|MTA|SPC|MCT|SOL|ESK|VMC"));
		mAlwaysOpenKeystringList.put("47*68#13580", isModelVZW);
		mAlwaysOpenKeystringList.put ("*#9900#", !KeystringCommon.checkSalesCode(isACG,mSalesCode, "VZW|USC|XAR|ANY|KOO"));
		mAlwaysOpenKeystringList.put("##3424#", isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##564#", isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##737425#", isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##66236#", KeystringCommon.checkSalesCode(isACG,mSalesCode,"SPR|BST|VMU|XAS"));
		mAlwaysOpenKeystringList.put("##66264#", isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##873283#", isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##6343#", isModelSPR || isModelVMU);
		

		mAlwaysOpenKeystringList.put("*#24320#", isModelCAN);
		mAlwaysOpenKeystringList.put("*#243203855#", isModelCAN);
		// The key embeds the device IMEI, so only the exact sequence containing this phone's
		// number is found.
		mAlwaysOpenKeystringList.put("*#272*"+IMEI_NUMBER+"#", isModelCAN||isModelPHILI||isModelSING||isModelINDIA);
		mAlwaysOpenKeystringList.put("*#170582*" +IMEI_NUMBER+ "#", isModelISRAEL);
		mAlwaysOpenKeystringList.put("*#07#", isModelINDIA);
		mAlwaysOpenKeystringList.put("*#272837883#", isModelVFN || isModelVFR);
		mAlwaysOpenKeystringList.put("*#*#4636#*#*", KeystringCommon.checkSalesCode(isACG,mSalesCode, "ATT|AIO"));
		mAlwaysOpenKeystringList.put("##675#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "TRF"));
		// This has the same key and value as the earlier put, and the later put replaces it.
		mAlwaysOpenKeystringList.put("*#33248#", isModelTRF);
		mAlwaysOpenKeystringList.put("##366633#", isModelVZW);
		mAlwaysOpenKeystringList.put("**7838", isModelVZW);
		mAlwaysOpenKeystringList.put("*#*#8663366#*#*", isModelTMO);
		mAlwaysOpenKeystringList.put("##8378#", isModelCRI || isModelSPR || isModelVMU);
		mAlwaysOpenKeystringList.put("##4357*", isModelCRI);
		mAlwaysOpenKeystringList.put("##73738#", isModelCRI);
		mAlwaysOpenKeystringList.put("##7764*", isModelCRI);
		mAlwaysOpenKeystringList.put("##626*", isModelCRI);
		mAlwaysOpenKeystringList.put("*#0808#", (isModelGSM || isModelWifi) && !KeystringCommon.checkSalesCode(isACG,mSalesCode,"VZW|USC|XAR|SKT|SKC|SKO|KTT|KTC|KTO|LGT|LUC|LUO|ANY|KOO|BST|SPR|VMU|XAS|KDI"));
		mAlwaysOpenKeystringList.put("*#87976633#", isModelGSM);
		mAlwaysOpenKeystringList.put("*#272*62826#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "DTM|TNL|MAX|TMZ|CRO|COS|TPL|TMS|TMH|MBM|TTR|DTR|TNP|COA|TRG|AMN|AMM|AMO|DDE|DHR|DNL|DPL|TMO|DBB|DBE|DCO|DHE"));


		mAlwaysOpenKeystringList.put("*#467#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "AIO|BBY|CRI|CSP|MTR|SPR|STA|TRF|USC|VMU|XAR|XAS|VIT|VIA|VDR|VDP"));
		mAlwaysOpenKeystringList.put("*#77467#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "ATT|TMB|FTM"));
		mAlwaysOpenKeystringList.put ("*#*#2432546#*#*", KeystringCommon.checkSalesCode(isACG,mSalesCode, "VMU|ATT|CRI|SPR|TRF|AIO|BBY|BST|CSP|MTR|STA|XAR|XAS|USC"));
		mAlwaysOpenKeystringList.put("*#6278355872#", isModelGSM && !isCHN &&!isHKTW);
		mAlwaysOpenKeystringList.put("*#62783553424#", isCHN);
		mAlwaysOpenKeystringList.put("*#*#8255#*#*", isModelUS);
		mAlwaysOpenKeystringList.put ("##4382#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "SPR|BST|VMU|XAS"));
		mAlwaysOpenKeystringList.put("*#2255369273#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "CHM"));
		mAlwaysOpenKeystringList.put("*#83583872#", KeystringCommon.checkSalesCode(isACG,mSalesCode, "CHM"));
		mAlwaysOpenKeystringList.put("#758353266#223#", isModelSKT);
		mAlwaysOpenKeystringList.put("#1234567890#", isModelSKT);
		mAlwaysOpenKeystringList.put("##119", isModelSKT);
		mAlwaysOpenKeystringList.put("*#487634751964#", isModelTeleO2);
		// This is a substring test against "VZW|TMB". "TMB" gives false, "ATT" gives true, and any
		// part of that text, such as "ZW", also gives false.
		mAlwaysOpenKeystringList.put("*#1234#", !"VZW|TMB".contains(mSalesCode));

	}

	/**
	 * Returns false for a key that was never put and for a null keystring. It also returns false
	 * if no instance has been constructed yet.
	 */
	public boolean isKeystringAlwaysOpen(String keystring) {
		boolean result = false;
		
		if (mAlwaysOpenKeystringList != null) {
			if (mAlwaysOpenKeystringList.containsKey(keystring)) {
				// Every stored value came from a boolean put, so the unboxing here cannot hit
				// null.
				result = ((Boolean)mAlwaysOpenKeystringList.get(keystring)).booleanValue();
			}
		}
		
		return result;
	}
}
