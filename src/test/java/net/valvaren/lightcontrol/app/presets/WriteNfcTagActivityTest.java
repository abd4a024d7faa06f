/*
 * Checks that a preset written to an NFC tag runs when the tag is read again. WriteNfcTagActivity
 * gets the preset in its start intent and then a tag-discovered intent carrying a fake writable
 * tag, whose binder captures the message the activity writes. That message's first record becomes
 * an NDEF-discovered intent, which the package manager must resolve to LightControlActivity.
 * Running that screen on it must switch light 3 off and finish the screen.
 */
package net.valvaren.lightcontrol.app.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteNfcTagActivityTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void tagWrittenForAPresetRunsThePresetWhenDiscovered() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        LightControlService service = host.startPairedService(bridge);
        LcPreset night = new LcPreset();
        night.setName("Night");
        // The preset switches light 3 off, which the bridge check at the end looks for.
        night.addEntry(new LcPresetEntry("system-mood-off", 3));
        service.addPreset(night);

        // Robolectric reports NFC hardware here, so the writer screen gets an adapter instead of
        // finding no NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ActivityController<WriteNfcTagActivity> writer = Robolectric.buildActivity(WriteNfcTagActivity.class,
                WriteNfcTagActivity.setInputParameters(new Intent(RuntimeEnvironment.getApplication(), WriteNfcTagActivity.class), night)).setup();
        // A one-element array works as a holder, since the anonymous binder can write into it
        // although it cannot reassign a local variable.
        final NdefMessage[] written = new NdefMessage[1];
        // newIntent delivers the tag as if it were found while the writer is in front, and the
        // write is expected to run inside that call.
        writer.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, writableTag(written)));
        assertEquals("Success: Wrote Preset \"Night\" to the tag.", ShadowToast.getTextOfLatestToast());
        assertTrue(writer.get().isFinishing());

        // the phone reading the tag: its first record routes it to the app
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, written[0].getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {written[0]});
        // Resolving the intent checks that the manifest's filters match the record's URI and lead
        // to the main screen, as a real reader would route it.
        assertEquals(LightControlActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(discovered, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class, discovered).setup().get();
        TestHost.waitUntil("the tag's preset turns the bedroom off", () -> !bridge.getLightState("3").getBoolean("on"));
        // The main screen finishes after it has run the tag's preset.
        assertTrue(main.isFinishing());
    }

    /** An empty writable NDEF tag as the reader hands it in; what the app writes lands in written[0]. */
    private static Tag writableTag(final NdefMessage[] written) {
        // These are the extras the Ndef technology object reads for the tag: its capacity, its
        // read-write state and its tag type.
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // The tag has a four-byte id, one NDEF technology with the extras above, and a binder that
        // reports the tag as current and as NDEF and captures the written message; every other
        // call keeps INfcTag.Default's behaviour.
        Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0, new INfcTag.Default() {
            @Override
            public boolean isTagUpToDate(long cookie) {
                return true;
            }

            @Override
            public boolean isNdef(int handle) {
                return true;
            }

            @Override
            public int ndefWrite(int handle, NdefMessage message) {
                written[0] = message;
                // Returns 0, the success code, so the write is reported as successful.
                return 0;
            }
        });
        // Robolectric's connect() only flags the technology object; the tag keeps it as connected
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }
}
