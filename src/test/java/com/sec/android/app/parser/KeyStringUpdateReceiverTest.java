package com.sec.android.app.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * Secret code 873283 copies the new keystring file over the one XMLParser chose. The
 * device's paths are made here, as root, and what was made is removed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStringUpdateReceiverTest {

    private static final Path SOURCE = Path.of("/mnt/sdcard/keystrings_EFS.xml");
    private static final Path KEPT = Path.of("/efs/FactoryApp/keystrings_EFS_temp.xml");

    @Rule
    public TemporaryFolder omcEtc = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Path> made = new ArrayDeque<>();
    private Path chosen;

    /** ParseService starts and XMLParser chooses <sales code>_keystrings.dat in the OMC folder. */
    @Before
    public void startParseService() throws IOException {
        ShadowSystemProperties.override("ro.csc.sales_code", "SPR");
        ShadowSystemProperties.override("persist.sys.omc_etcpath", omcEtc.getRoot().getPath());
        chosen = Files.writeString(omcEtc.getRoot().toPath().resolve("SPR_keystrings.dat"), "old");
        makeDirectories(KEPT.getParent());
        Robolectric.buildService(ParseService.class).create();
    }

    private void makeDirectories(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            makeDirectories(dir.getParent());
            made.push(Files.createDirectory(dir));
        }
    }

    @After
    public void removeWhatWasMade() throws IOException {
        while (!made.isEmpty()) {
            Files.deleteIfExists(made.pop());
        }
    }

    /**
     * The system's part: it finds the receiver through the manifest and delivers the code.
     * Robolectric's own delivery matches manifest receivers by action only, so it would miss a
     * broadcast that carries data.
     */
    private void dialSecretCode() {
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://873283"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(code, 0);
        assertEquals(1, receivers.size());
        assertEquals(KeyStringUpdateReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new KeyStringUpdateReceiver().onReceive(app, code);
        KeypadHost.idle();
    }

    @Test
    public void copiesTheNewFileOverTheChosenOneAndKeepsTheOld() throws IOException {
        made.push(KEPT);
        makeDirectories(SOURCE.getParent());
        made.push(Files.writeString(SOURCE, "new"));
        dialSecretCode();
        assertEquals("new", Files.readString(chosen));
        assertEquals("old", Files.readString(KEPT));
        assertEquals("Keystring file copy success. Reboot to effect changes",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysWhenTheNewFileCannotBeReadAndKeepsTheChosenOne() throws IOException {
        made.push(KEPT);
        makeDirectories(SOURCE); // a folder under the file's name cannot be opened as a file
        dialSecretCode();
        assertEquals("old", Files.readString(chosen));
        assertEquals("Keystring file copy failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysWhenTheChosenFileCannotBeWritten() throws IOException {
        makeDirectories(SOURCE.getParent());
        made.push(Files.writeString(SOURCE, "new"));
        Files.delete(chosen);
        Files.delete(chosen.getParent()); // the OMC folder is gone
        dialSecretCode();
        assertEquals("Keystring file copy failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysWhenTheNewFileIsMissing() throws IOException {
        dialSecretCode();
        assertEquals("old", Files.readString(chosen));
        assertEquals("File Not Found at /mnt/sdcard/keystrings_EFS.xml",
                ShadowToast.getTextOfLatestToast());
    }
}
