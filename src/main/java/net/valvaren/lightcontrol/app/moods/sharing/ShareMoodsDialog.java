package net.valvaren.lightcontrol.app.moods.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONArray;

/**
 * Lets the user tick non-system moods and shares them as a link whose data is a JSON array of the
 * moods, the format ImportMoodActivity reads.
 */
public class ShareMoodsDialog implements DialogInterface.OnClickListener {

	final AlertDialog mDialog;
	ListView mListView;
	ShareMoodsDialogAdapter mAdapter;

	Context mContext;
	LightControlService mService;
	ArrayList<MoodToShareItem> mElements;

	EditTextEx mEditShareName;

	public ShareMoodsDialog(Context context, LightControlService service) {
		//
		// preapair members
		//
		mContext = context;
		mService = service;

		// The list is kept in name order; system moods are left out so they cannot be shared.
		// A service not yet bound gives an empty list.
		ArrayList<LcMood> temArray = (service != null) ? service.getMoodsSortedByName(false) : new ArrayList<LcMood>();
		mElements = new ArrayList<MoodToShareItem>();
		for (int i = 0; i < temArray.size(); i++) {
			LcMood m = temArray.get(i);
			if (!m.isSystemObject()) {
				MoodToShareItem item = new MoodToShareItem();
				item.setName(m.getName());
				item.setId(m.getId());

				// Items copy only name and id; the full mood is looked up again by id when
				// sharing.
				mElements.add(item);
			}
		}

		//
		// Prepair view
		//
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_presets, null);

		mEditShareName = (EditTextEx) view.findViewById(R.id.dialog_share_presets_edit_name);
		mEditShareName.setTextManagamentEnabled(true, (String) context.getText(R.string.dialog_share_moods_default_name));
		mEditShareName.setCleanOnFirstPress(true);

		mListView = (ListView) view.findViewById(R.id.dialog_share_presets_list_view);
		mAdapter = new ShareMoodsDialogAdapter(context, mElements);
		mListView.setAdapter(mAdapter);

		//
		// Prepair creation
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both buttons use this object; onClick tells them apart by which.
		builder.setNegativeButton(context.getText(R.string.button_cancel_text), this);
		builder.setPositiveButton(context.getText(R.string.button_share_text), this);

		mDialog = builder.create();
		// Zero spacing lets the inflated layout fill the dialog.
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(context.getText(R.string.dialog_share_moods_title));
	}

	void shareText(String textToShare) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// A share name of "Evening" gives "#LightControl Evening: " in front of the link.
		String extraInfo = String.format("#LightControl %s: ", mEditShareName.getText().toString());
		// The link is the site from app_shares_web_address, then "/mood/", then the encoded array.
		String address = "http://" + mContext.getText(R.string.app_shares_web_address) + "/mood/";
		String moods = address + textToShare;
		sendIntent.putExtra(Intent.EXTRA_TEXT, extraInfo + moods);
		sendIntent.setType("text/plain");
		mContext.startActivity(sendIntent);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			// A bare array of moods, as ImportMoodActivity parses it
			JSONArray moods = new JSONArray();
			for (int i = 0; i < mElements.size(); i++) {
				if (mElements.get(i).isSelected()) {
					// A selected mood that has since been deleted is silently skipped.
					LcMood current = mService.getMoodById(mElements.get(i).getId());
					if (current != null) {
						moods.put(current.toJSON());
					}
				}
			}

			// The JSON text is encoded before it is joined to the address. With nothing ticked,
			// "[]" is still shared.
			shareText(SupportFunctions.encodeText(moods.toString()));

			break;
		}
		default:
			// we do nothing here
			break;
		}
	}

	public void show() {
		mDialog.show();
	}

}
