/*
 * Offers the user's non-system presets as a checklist and shares the ticked ones as a link. The
 * constructor copies each preset's name and id into a PresetToShareItem. It builds the dialog
 * around a list backed by those items and a name field, and registers itself for both buttons. On
 * Share, onClick fetches each ticked preset from the service again and gathers the moods its
 * entries reference. It packs both into one JSON object, encodes it with
 * SupportFunctions.encodeText and hands the result to shareText, which sends it as an ACTION_SEND
 * intent.
 */
package net.valvaren.lightcontrol.app.presets.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePresetsDialog implements DialogInterface.OnClickListener {
	final static String TAG = "SharePresetsDialog";

	final AlertDialog mDialog;
	ListView mListView;
	SharePresetsDialogAdapter mAdapter;

	Context mContext;
	LightControlService mService;
	ArrayList<PresetToShareItem> mElements;

	EditTextEx mEditShareName;

	public SharePresetsDialog(Context context, LightControlService service) {
		//
		// preapair members
		//
		mContext = context;
		mService = service;

		mElements = new ArrayList<PresetToShareItem>();
		ArrayList<LcPreset> temArray = service.getPresetsSortedByName(false);
		mElements = new ArrayList<PresetToShareItem>();
		for (int i = 0; i < temArray.size(); i++) {
			LcPreset p = temArray.get(i);
			// System presets are left out, so they cannot be selected for sharing.
			if (!p.isSystemObject()) {
				// Only name and id are copied, and selection starts unticked; the full preset is
				// looked up by id again when Share is pressed.
				PresetToShareItem item = new PresetToShareItem();
				item.setName(p.getName());
				item.setId(p.getId());

				mElements.add(item);
			}
		}

		//
		// Prepair view
		//
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_presets, null);

		mEditShareName = (EditTextEx) view.findViewById(R.id.dialog_share_presets_edit_name);
		mEditShareName.setTextManagamentEnabled(true, (String) context.getText(R.string.dialog_share_presets_default_name));
		mEditShareName.setCleanOnFirstPress(true);

		mListView = (ListView) view.findViewById(R.id.dialog_share_presets_list_view);
		mAdapter = new SharePresetsDialogAdapter(context, mElements);
		mListView.setAdapter(mAdapter);

		//
		// Prepair creation
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton(context.getText(R.string.button_cancel_text), this);
		builder.setPositiveButton(context.getText(R.string.button_share_text), this);

		mDialog = builder.create();
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(context.getText(R.string.dialog_share_presets_title));
	}

	void shareText(String textToShare) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String extraInfo = String.format("#LightControl %s: ", mEditShareName.getText().toString());
		String address = "http://" + mContext.getText(R.string.app_shares_web_address) + "/preset/";
		String presets = address + textToShare;
		sendIntent.putExtra(Intent.EXTRA_TEXT, extraInfo + presets);
		sendIntent.setType("text/plain");
		mContext.startActivity(sendIntent);
	}

	void shareMoodsFile(String fileName) {
		// TODO share a file
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			JSONObject json = new JSONObject();
			JSONArray moods = new JSONArray();
			JSONArray presets = new JSONArray();
			// Keyed by mood id, so a mood used by several selected presets, or by several entries
			// of one preset, is exported once.
			Map<String, LcMood> moodsMap = new HashMap<String, LcMood>();
			for (int i = 0; i < mElements.size(); i++) {
				if (mElements.get(i).isSelected()) {
					// A preset deleted while the dialog was open comes back null and is skipped.
					LcPreset current = mService.getPresetById(mElements.get(i).getId());
					if (current != null) {
						LcPresetEntry[] array = current.getArray().toArray(new LcPresetEntry[0]);
						for(LcPresetEntry e : array){
							String id = e.getMoodId();
							LcMood m = mService.getMoodById(id);
							// Entries whose mood id has no matching mood are left out of the
							// export.
							if(m != null){
								moodsMap.put(id, m);
							}							
						}						
						presets.put(current.toJSON());
					}
				}
			}			
			
			for(LcMood m : moodsMap.values().toArray(new LcMood[0])){
				moods.put(m.toJSON());
			}

			// If adding either array fails, the error is only logged and the JSON is shared as it
			// stands.
			try {
				json.put("moods", moods);
				json.put("presets", presets);
			} catch (JSONException ex) {
				Log.w(TAG, ex);
			}
			shareText(SupportFunctions.encodeText(json.toString()));

			break;
		}
		// Cancel closes the dialog without sharing anything.
		default:
			// we do nothing here
			break;
		}
	}

	public void show() {
		mDialog.show();
	}

}
