/*
 * Lets the user put a reference to one preset onto an NFC tag. The caller fills the launching
 * intent with setInputParameters, and onCreate reads the preset id and name back, shows the name
 * and prepares NFC foreground dispatch. onResume enables that dispatch and onPause disables it, so
 * tags seen while the screen is in front arrive in onNewIntent. There the tag is checked with
 * supportedTechs and writableTag, createNdefMessage builds the records, writeTag stores them, and
 * a toast shows the outcome as the activity closes. Other code can ask isUsed whether this screen
 * is open, which the static mIsUsed flag tracks.
 */
package net.valvaren.lightcontrol.app.presets;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.supportfunctions.SupportFunctions;

/**
* Writes a reference to a preset to an NFC tag.
* */

public class WriteNfcTagActivity extends Activity implements View.OnClickListener {
	public final static String TAG = "WriteNfcTagActivity";

	/**
	 * Joined into the URI of the first record that createNdefMessage writes; the next two strings
	 * become the marker records that come before the preset id.
	 */
	public static String NDEF_RECORD_APP_IDENTIFICATION_PROTOCOL_PAYLOAD = "http://";
	public static String NDEF_RECORD_APP_IDENTIFICATION_PAYLOAD = "nfc.tags.example";

	public static String NDEF_RECORD_PRESET_IDENTIFICATION_PAYLOAD = "preset";
	public static String NDEF_RECORD_PRESET_ID_IDENTIFICATION_PAYLOAD = "id";

	/**
	 * Extra keys shared by setInputParameters, which writes them, and onCreate, which reads them.
	 */
	private static final String KEY_PRESET_ID = "PRESET_ID";
	private static final String KEY_PRESET_NAME = "PRESET_NAME";

	//------------------------------------------------------------------------------------------------
	//--------------------------- Static status information              -------------------------------
	//------------------------------------------------------------------------------------------------
	static boolean mIsUsed = false;

	/**
	 * True from onCreate or onResume until onPause or onDestroy, since each of those callbacks
	 * writes the shared static flag.
	 */
	public static boolean isUsed() {
		return mIsUsed;
	}
	//------------------------------------------------------------------------------------------------
	//---------------------------      Members --------------------------------------------------------
	//------------------------------------------------------------------------------------------------
	TextView mTextPresetName;
	Button mButtonCancel;
	private String mPresetId;
	private String mPresetName;
	private Context mContext;

	/**
	 * When true, writeTag locks the tag right after writing it, and making an NFC tag read-only
	 * cannot be undone.
	 */
	private boolean mWriteProtect = false;

	private NfcAdapter mNfcAdapter;
	private PendingIntent mNfcPendingIntent;
	private IntentFilter[] mWriteTagFilters;

	//------------------------------------------------------------------------------------------------
	//--------------------------- Activity life cycle                   -------------------------------
	//------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SupportFunctions.setLightControlActivityTheme(this);
		super.onCreate(savedInstanceState);
		mIsUsed = true;
		setContentView(R.layout.activity_write_nfc_tag);

		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mButtonCancel = (Button) findViewById(R.id.write_nfc_tag_cancel);
		mButtonCancel.setOnClickListener(this);

		mTextPresetName = (TextView) findViewById(R.id.write_nfc_tag_preset_name_text);

		mContext = getApplicationContext();

		// retrieve parameterss
		mPresetId = getIntent().getExtras().getString(KEY_PRESET_ID);
		mPresetName = getIntent().getExtras().getString(KEY_PRESET_NAME);

		// if no preset was specified, exit this activity
		if (mPresetId == null || mPresetName == null) {
			showToastAndExit("Wrong parameters passed. Cannot write the tag!", Toast.LENGTH_LONG);
		}

		mTextPresetName.setText("\"" + mPresetName + "\"");

		//
		// Enable NFC foreground dispatch so that discovered tags are delivered to this activity.
		//
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The pending intent targets this same activity with SINGLE_TOP and CLEAR_TOP, so a
		// dispatched tag goes to the running instance through onNewIntent instead of starting a
		// new copy.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		// Only the tag-discovered filter is registered, which matches the action that onNewIntent
		// tests for.
		mWriteTagFilters = new IntentFilter[] {discovery};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mIsUsed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsUsed = true;

		/**
		 * It's important, that the activity is in the foreground (resumed), otherwise an IllegalStateException is thrown.
		 */
		if (null != mNfcAdapter) {
			// A null tech list leaves the intent filters alone to decide which tags are dispatched
			// here.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
		} else {
			showToastAndExit("Sorry, No NFC Adapter found.", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (null != mNfcAdapter) {
			// Foreground dispatch is tied to this activity being resumed, so it is switched off
			// before the activity leaves the foreground.
			mNfcAdapter.disableForegroundDispatch(this);
		}

		mIsUsed = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this activity.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//------------------------------------------------------------------------------------------------
	//--------------------------- User input / navigation               -------------------------------
	//------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_nfc_tag_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	//------------------------------------------------------------------------------------------------
	//--------------------------- NFC tag and reader processing         -------------------------------
	//------------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents with any other action are ignored, and the screen stays open to wait for another
		// tag.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if (supportedTechs(detectedTag.getTechList())) {

				// Check if this card is writable
				if (writableTag(detectedTag)) {
					// Status 1 marks success and 0 failure. For example, a successful write shows
					// "Success: Wrote Preset "Evening" to the tag." and the activity closes, while
					// a non-writable tag only shows a short toast and keeps waiting.
					WriteResponse wr = writeTag(createNdefMessage(mPresetId), detectedTag);
					String message = ((wr.getStatus() == 1) ? "Success: " : "Failed: ") + wr.getMessage();
					showToastAndExit(message, Toast.LENGTH_LONG);
				} else {
					Toast.makeText(mContext, "This tag is not writable", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "This tag type is not supported", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The toast is shown before finish so the message stays on screen while the activity closes.
	 */
	private void showToastAndExit(String message, int length) {
		Toast.makeText(mContext, message, length).show();
		finish();
	}

	/**
	 * Write an NDEF message to a tag, formatting the tag first if it is not yet NDEF formatted.
	 *
	 * @param message
	 * @param tag
	 * @return the status and description of the write operation
	 */
	private WriteResponse writeTag(NdefMessage message, Tag tag) {
		// Serialized length of the whole message, checked against the tag's capacity before
		// anything is written.
		int size = message.toByteArray().length;
		String errorMessage = null;
		WriteResponse result;
		try {
			// Ndef is present when the tag is already NDEF formatted. Otherwise the tag is tried
			// as NdefFormatable, where format writes the message as part of formatting.
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				// The Ndef connection opened here is closed once the tag has answered.
				ndef.connect();

				if (!ndef.isWritable()) {
					result = new WriteResponse(0, "Tag is read-only");
				} else if (ndef.getMaxSize() < size) {
					// Example: a 46-byte tag and a 60-byte message yield "Tag capacity is 46
					// bytes, message is 60 bytes." and nothing is written.
					errorMessage = "Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size
							+ " bytes.";
					result = new WriteResponse(0, errorMessage);
				} else {
					ndef.writeNdefMessage(message);
					if (mWriteProtect)
						ndef.makeReadOnly();

					result = new WriteResponse(1, String.format("Wrote Preset \"%s\" to the tag.", mPresetName));
				}
				ndef.close();
			} else {
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						format.close();
						result = new WriteResponse(1, String.format("Formatted tag and wrote Preset \"%s\" to the tag.", mPresetName));
					} catch (IOException e) {
						result = new WriteResponse(0, "Failed to format tag.");
					}
				} else {
					result = new WriteResponse(0, "Tag doesn't support NDEF.");
				}
			}
		} catch (Exception e) {
			// I/O or tag-lost errors from connect or write end up here, so failures come back as a
			// status-0 response rather than an exception.
			result = new WriteResponse(0, "Failed to write tag");
		}
		return result;
	}

	/**
	 * Returns true for every input, so each discovered tag goes on to writableTag.
	 */
	public static boolean supportedTechs(String[] techs) {
		for (String tech : techs) {
			if (tech.equals("android.nfc.tech.MifareUltralight") || tech.equals("android.nfc.tech.NfcA")
					|| !tech.equals("android.nfc.tech.Ndef") && !tech.equals("android.nfc.tech.NdefFormatable")) {
				// every technology is currently accepted
			}
		}
		return true;
	}

	/**
	 * Opens the tag's Ndef connection only to read isWritable, then closes it before returning, so
	 * writeTag must open its own. Tags without the Ndef tech report false. A failed connection
	 * also reports false and shows a toast.
	 */
	private boolean writableTag(Tag tag) {

		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				if (!ndef.isWritable()) {
					Toast.makeText(mContext, "Tag is read-only.", Toast.LENGTH_SHORT).show();
					ndef.close();
					return false;
				}
				ndef.close();
				return true;
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "Failed to read tag", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	private NdefMessage createNdefMessage(String presetId) {
		// Records are placed by index. First comes a URI record built from the two app strings,
		// then the "preset" and "id" marker strings and finally the preset id, each of these as a
		// text/plain MIME record. Android's tag dispatch looks at the first record, so the URI
		// decides which handler a reading phone picks.
		NdefRecord[] records = new NdefRecord[4];

		records[0] = NdefRecord.createUri(NDEF_RECORD_APP_IDENTIFICATION_PROTOCOL_PAYLOAD + NDEF_RECORD_APP_IDENTIFICATION_PAYLOAD);

		records[1] = NdefRecord.createMime("text/plain", NDEF_RECORD_PRESET_IDENTIFICATION_PAYLOAD.getBytes(Charset.forName("US-ASCII")));
		records[2] = NdefRecord.createMime("text/plain", NDEF_RECORD_PRESET_ID_IDENTIFICATION_PAYLOAD.getBytes(Charset.forName("US-ASCII")));
		// Characters outside US-ASCII in the id are encoded as '?'.
		records[3] = NdefRecord.createMime("text/plain", presetId.getBytes(Charset.forName("US-ASCII")));

		return new NdefMessage(records);
	}

	//------------------------------------------------------------------------------------------------
	//--------------------------- Input parameters support              -------------------------------
	//------------------------------------------------------------------------------------------------
	public static Intent setInputParameters(Intent intent, LcPreset preset) {
		// Fills the extras that onCreate requires; without both, the activity shows an error toast
		// and finishes. Returns the same intent so the call can be used inline when starting the
		// activity.
		intent.putExtra(KEY_PRESET_ID, preset.getId());
		intent.putExtra(KEY_PRESET_NAME, preset.getName());

		return intent;
	}

	//------------------------------------------------------------------------------------------------
	//---------------------------  Inner classes  ----------------------------------------------------
	//------------------------------------------------------------------------------------------------
	private class WriteResponse {
		/**
		 * 1 means the tag was written and 0 that it was not; onNewIntent picks the toast prefix
		 * from this value.
		 */
		int mStatus;
		String mMessage;

		WriteResponse(int status, String message) {
			mStatus = status;
			mMessage = message;
		}

		public int getStatus() {
			return mStatus;
		}

		public String getMessage() {
			return mMessage;
		}
	}
}
