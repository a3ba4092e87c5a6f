/*
 * Exercises ParseService through its two entry points. One is a Messenger over onBind, sent a
 * Message whose Bundle carries KEYSTRING and sometimes USERDATA. The other is a start intent
 * carrying KEYSTRING. Effects are read from three places: RecordingTelephony's list of MMI codes,
 * the what values of replies collected by the replyTo handler, and SECRET_CODE broadcasts caught
 * by a receiver registered in the app. The sales code that gates the MSL broadcast is set either
 * through ro.csc.sales_code or through an XML file under persist.sys.omc_path.
 */
package com.sec.android.app.parser;

import static com.sec.android.app.parser.KeypadHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

/** ParseService as Android creates it, bound and sent a Message, or started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParseServiceTest.RecordingTelephony.class)
public class ParseServiceTest {

    private static final String PIN_CHANGE = "**04*1234*5678*5678#";
    private static final String KEYSTRING_PERMISSION =
            "com.sec.android.app.hiddenmenu.permission.KEYSTRING";

    /** Telephony's side: records the MMI codes handed to it. */
    @Implements(TelephonyManager.class)
    public static class RecordingTelephony extends ShadowTelephonyManager {
        /**
         * The list is static because Robolectric creates the shadow, not the test, and device()
         * clears it so calls from one test do not leak into the next.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected boolean handlePinMmiForSubscriber(int subId, String dialString) {
            calls.add(subId + " " + dialString);
            // Reports the code as handled.
            return true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> replies = new ArrayList<>();
    private final List<Intent> secretCodes = new ArrayList<>();

    @Before
    public void device() {
        RecordingTelephony.calls.clear();
        // Subscription 3 is what the expected call strings start with, which shows the code goes
        // to the default voice subscription.
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(3);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                secretCodes.add(intent);
            }
        }, filterForSecretCodes());
    }

    private static IntentFilter filterForSecretCodes() {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SECRET_CODE");
        // Without a data scheme the filter would match only intents with no data, and the MSL
        // broadcast carries an android_secret_code URI.
        filter.addDataScheme("android_secret_code");
        return filter;
    }

    private Messenger bind() {
        // Each call creates a new service instance and returns a Messenger over its binder.
        return new Messenger(Robolectric.buildService(ParseService.class).create().get()
                .onBind(new Intent()));
    }

    private void send(Messenger service, String keystring, boolean userData) throws RemoteException {
        Bundle data = new Bundle();
        data.putString("KEYSTRING", keystring);
        // For userData true no USERDATA key is put at all; only false is written explicitly.
        if (!userData) {
            data.putBoolean("USERDATA", false);
        }
        Message message = Message.obtain();
        message.setData(data);
        // Replies arrive on the main looper, and only their what value is kept, in arrival order.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                replies.add(reply.what);
            }
        });
        service.send(message);
        // Runs the queued service work and any reply before the caller asserts.
        idle();
    }

    @Test
    public void pinChangeGoesToTelephonyForTheDefaultVoiceSubscription() throws RemoteException {
        send(bind(), PIN_CHANGE, true);
        assertEquals(List.of("3 " + PIN_CHANGE), RecordingTelephony.calls);
        assertEquals(List.of(0), replies); // REQUEST_CLEAR
    }

    @Test
    public void withoutUserDataTheCodeIsOnlyAcknowledged() throws RemoteException {
        send(bind(), "**05*12345678*1234*1234#", false);
        assertEquals(List.of(), RecordingTelephony.calls);
        assertEquals(List.of(0), replies);
    }

    @Test
    public void anUnknownCodeGetsNoReply() throws RemoteException {
        send(bind(), "*#1234#", true);
        assertEquals(List.of(), RecordingTelephony.calls);
        // Not even a REQUEST_CLEAR comes back for this code.
        assertEquals(List.of(), replies);
    }

    @Test
    public void theStartedServiceTakesTheSamePath() {
        Robolectric.buildService(ParseService.class, new Intent().putExtra("KEYSTRING", PIN_CHANGE))
                .create().startCommand(0, 1);
        assertEquals(List.of("3 " + PIN_CHANGE), RecordingTelephony.calls);
    }

    @Test
    public void mslCodeIsBroadcastUnderTheHiddenMenuPermission() throws RemoteException {
        ShadowSystemProperties.override("ro.csc.sales_code", "SPR");
        Messenger service = bind();
        send(service, "##123456#", true);
        assertEquals(List.of(0), replies);
        // The app's own receiver gets a broadcast sent under this permission only once the app
        // holds it.
        assertEquals("no receiver without the permission gets it", List.of(), secretCodes);

        shadowOf(app).grantPermissions(KEYSTRING_PERMISSION);
        send(service, "##654321#", true);
        assertEquals(1, secretCodes.size());
        // The digits between ## and the closing # travel as the String extra, so ##654321# gives
        // 654321.
        assertEquals("android_secret_code://MSL_OTKSL", secretCodes.get(0).getDataString());
        assertEquals("654321", secretCodes.get(0).getStringExtra("String"));
    }

    @Test
    public void mslCodeNeedsItsSalesCodeAndDigits() throws RemoteException {
        shadowOf(app).grantPermissions(KEYSTRING_PERMISSION);
        ShadowSystemProperties.override("ro.csc.sales_code", "SPR");
        send(bind(), "##12**56#", true);
        ShadowSystemProperties.override("ro.csc.sales_code", "XEF");
        send(bind(), "##123456#", true);
        // ##12**56# has non-digits and XEF is a different sales code, and neither gets a reply or
        // a broadcast.
        assertEquals(List.of(), replies);
        assertEquals(List.of(), secretCodes);
    }

    private void salesCodeFromCscFile(String fileName, String salesCode)
            throws IOException, RemoteException {
        Files.writeString(new File(folder.getRoot(), fileName).toPath(), "<CustomerData><GeneralInfo>"
                + salesCode + "</GeneralInfo></CustomerData>");
        // No ro.csc.sales_code is set on this path, so the sales code has to come from the file,
        // wrapped in CustomerData and GeneralInfo as written above.
        ShadowSystemProperties.override("persist.sys.omc_path", folder.getRoot().getPath());
        shadowOf(app).grantPermissions(KEYSTRING_PERMISSION);
        send(bind(), "##123456#", true);
    }

    private void salesCodeFromCscFile(String fileName) throws IOException, RemoteException {
        salesCodeFromCscFile(fileName, "<SalesCode>VMU</SalesCode>");
        // mSalesCode is static, so the value read from the file is visible here once send has
        // returned.
        assertEquals("VMU", ParseService.mSalesCode);
        assertEquals(1, secretCodes.size());
    }

    @Test
    public void salesCodeComesFromCustomerXml() throws IOException, RemoteException {
        salesCodeFromCscFile("customer.xml");
    }

    @Test
    public void elseFromOthersXml() throws IOException, RemoteException {
        salesCodeFromCscFile("others.xml");
    }

    @Test
    public void anEmptySalesCodeIsNone() throws IOException, RemoteException {
        salesCodeFromCscFile("customer.xml", "<SalesCode/>");
        // An empty SalesCode element is read as no sales code, so the MSL code is not broadcast.
        assertNull(ParseService.mSalesCode);
        assertEquals(List.of(), secretCodes);
    }
}
