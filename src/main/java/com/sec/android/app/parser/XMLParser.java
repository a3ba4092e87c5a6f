/*
 * Reads encrypted keystring definitions from several sources, decrypts each with the private key
 * from Encrypt64 and streams the XML pull events into a KeystringsList. The sources are up to
 * three named assets, then a model-specific data file, then a sales-code data file with a
 * CSC-directory fallback. startParsing must run first because it creates mList, which every parse
 * step writes into. A single XmlPullParser is reused for every source by giving it new input each
 * time. The static sDatFilePath ends up holding the last data-file path that was tried.
 */
package com.sec.android.app.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SemSystemProperties;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
    private static final String TAG = "XMLParser";
    /**
     * Read once at class load, then trimmed and lower-cased with Locale.ROOT so that the built
     * file name does not change with the device locale.
     */
    private static final String MODEL_NAME = SemSystemProperties.get("ro.product.model", "Unknown").trim().toLowerCase(Locale.ROOT);
    /**
     * Shared by all instances and reassigned on each parse: first the model path, then the
     * sales-code path, then possibly the CSC fallback.
     */
    protected static String sDatFilePath = null;
    private String[] mFilePaths;
    private KeystringsList mList;

    /**
     * These are asset names; only the first three are ever read.
     */
    XMLParser(String[] paths) {
        mFilePaths = paths;
    }

    /**
     * Builds a fresh KeystringsList over the caller's maps and vector, so parsed entries land in
     * those collections, then parses every source synchronously.
     */
    public void startParsing(Context context, HashMap<String, KeystringInfos> keyMap, HashMap<String, KeystringInfos> hmcMap, Vector<String> alwaysOpenList, HashMap<String, KeystringInfos> blockOffMap) {
        mList = new KeystringsList(keyMap, hmcMap, alwaysOpenList, blockOffMap, context);
        parseKeystringXMLs(context);
    }

    private void parseKeystringXMLs(Context context) {
        String omcSalesCode = SemSystemProperties.get("persist.omc.sales_code");
        String customizedOmcPath = SemSystemProperties.get("persist.sys.omc_etcpath");
        SemLog.secI(TAG, "parseKeystringXMLs > mSalesCode : " + ParseService.mSalesCode);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // Without the key nothing can be decrypted, so the method returns before opening any
            // asset or data file.
            PrivateKey privKey = Encrypt64.readPrivateKey(context);
            if (privKey == null) {
                SemLog.secD(TAG, "key file not found");
                return;
            }

            // Caps the loop at three assets; with five paths, only indices 0 to 2 are read.
            for (int j = 0; j < (mFilePaths.length > 3 ? 3 : mFilePaths.length); j++){
                // Checking the root asset listing lets a missing name be logged and skipped
                // instead of failing on open.
                List<String> assetsList = Arrays.asList(context.getAssets().list(""));
                if (!assetsList.contains(mFilePaths[j])) {
                    SemLog.secI(TAG, "XML file not found: " + mFilePaths[j]);
                    continue;
                }
                SemLog.secI(TAG, "Starting parsing of file: " + mFilePaths[j]);
                InputStream in = null;
                // Errors for one asset are caught here, so the remaining assets and the data files
                // are still tried.
                try {
                    in = context.getResources().getAssets().open(mFilePaths[j], AssetManager.ACCESS_BUFFER);
                    byte[] encryptdata = convertIStoByte(in);
                    byte[] data = Encrypt64.decrypt(encryptdata, privKey);
                    InputStream decrypted = new ByteArrayInputStream(data);
                    try {
                        xpp.setInput(decrypted, "UTF-8");
                        parseKeystringsFromXml(xpp);
                    } finally {
                        if (decrypted != null) {
                            decrypted.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            // The model-specific file is parsed in addition to the assets, into the same list.
            sDatFilePath = "/system/etc/" + MODEL_NAME + "_keystrings.dat";
            SemLog.secI(TAG, "sDatFilePath : " + sDatFilePath);
            File data_path = new File(sDatFilePath);
            if (data_path.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(data_path);
                    byte[] encryptdata = convertIStoByte(inputStream);
                    byte[] data = Encrypt64.decrypt(encryptdata, privKey);
                    // A null decrypt result skips parsing, but the file stream is still closed by
                    // the finally block.
                    if (data != null) {
                        InputStream in = null;
                        try {
                            in = new ByteArrayInputStream(data);
                            xpp.setInput(in, "UTF-8");
                            parseKeystringsFromXml(xpp);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                SemLog.secI(TAG, sDatFilePath + " file not found");
            }
            // Picks the sales-code file by priority: first the configured OMC directory with
            // ParseService.mSalesCode, then persist.omc.sales_code unless it is empty or "NONE",
            // then ParseService.mSalesCode under the system etc directory.
            if (!TextUtils.isEmpty(customizedOmcPath)) {
               sDatFilePath = customizedOmcPath + "/" + ParseService.mSalesCode + "_keystrings.dat";
               SemLog.secI(TAG, "OMC configured path : " + sDatFilePath);
            } else if (omcSalesCode != null && !"NONE".equals(omcSalesCode) && !"".equals(omcSalesCode)) {
               sDatFilePath = "/system/etc/" + omcSalesCode + "_keystrings.dat";
               SemLog.secI(TAG, "OMC SalesCode : " + omcSalesCode);
            } else {
               sDatFilePath = "/system/etc/" + ParseService.mSalesCode + "_keystrings.dat";
               SemLog.secI(TAG, "OMC SalesCode not configured! mSalesCode : " + ParseService.mSalesCode);
            }
            SemLog.secI(TAG, "sDatFilePath : " + sDatFilePath);
            File omc_path = new File(sDatFilePath);
            // If that file is absent or its parse throws, the CSC-directory path is tried next; at
            // most one of the two is parsed successfully.
            if (!parseDataFile(omc_path, privKey, xpp)) {
                SemLog.secI(TAG, sDatFilePath + " file not found, 1st check");
                sDatFilePath = "/system/csc/" + ParseService.mSalesCode + "/system/etc/" + ParseService.mSalesCode + "_keystrings.dat";
                File csc_path = new File(sDatFilePath);
                if (!parseDataFile(csc_path, privKey, xpp)) {
                    SemLog.secI(TAG, sDatFilePath + " file not found, 2nd check");
                }
            }
        } catch (RuntimeException e) {
            SemLog.secE(TAG, "RuntimeException", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the file exists and reading finishes without an exception, even if
     * decryption gave null and nothing was parsed; returns false if the file is missing or
     * anything throws.
     */
    private boolean parseDataFile(File path, PrivateKey privKey, XmlPullParser xpp) {
        InputStream inputStream = null;
        try {
            if (path.exists()) {
                try {
                    inputStream = new FileInputStream(path);
                    byte[] encryptdata = convertIStoByte(inputStream);
                    byte[] data = Encrypt64.decrypt(encryptdata, privKey);
                    if (data != null) {
                        InputStream in = null;
                        try {
                            in = new ByteArrayInputStream(data);
                            xpp.setInput(in, "UTF-8");
                            parseKeystringsFromXml(xpp);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            SemLog.secE(TAG, "RuntimeException", e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Feeds pull events to mList until END_DOCUMENT. Event types other than START_DOCUMENT,
     * START_TAG, END_TAG and TEXT are skipped.
     */
    private void parseKeystringsFromXml(XmlPullParser xpp) {
        try {
            // The parser starts in the document-start state, so this call moves on and the loop
            // begins at the first event after it.
            xpp.next();
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mList.startDocument(xpp.getName());
                        break;
                    case XmlPullParser.START_TAG:
                        mList.startTag(xpp.getName());
                        break;
                    case XmlPullParser.END_TAG:
                        mList.endTag(xpp.getName());
                        break;
                    case XmlPullParser.TEXT:
                        mList.setText(xpp.getText());
                        break;
                }
            }
            // Reached only on normal completion; a parse or IO exception skips endDocument and
            // leaves mList with the events it had already received.
            mList.endDocument(xpp.getName());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream into memory; on a read error the trace is printed and the bytes read
     * so far are returned.
     */
    private byte[] convertIStoByte(InputStream is) {
        int size = 0;
        try {
            // available() only sizes the buffer; for example, 0 gives a 1024-byte buffer, and the
            // loop still reads until -1.
            size = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // a zero-length buffer would never reach end of stream
        byte[] tempbytes = new byte[size > 0 ? size : 1024];
        try {
            while (true) {
                int rByte = is.read(tempbytes);
                if (rByte == -1) {
                    break;
                }
                os.write(tempbytes, 0, rByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }
}
