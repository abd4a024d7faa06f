package net.valvaren.lightcontrol.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * This is a dialog for picking a bulb, which is not in a specified groups.
 *
 */
public class DialogPickABulb
        implements
        AdapterView.OnItemClickListener,
        DialogInterface.OnClickListener
{
    // Event listener interface.
    public interface OnBulbSelected extends EventListener
    {
        public void onBulbSelected(HueBulb bulb);
    }

    // The data storage for the service.
    LightControlService mService;

    /// Variables
    Context mContext;
    /**
     * Bulbs offered for selection, in the same order as the list rows, so a row position indexes
     * this list directly.
     */
    ArrayList<HueBulb> mElements;
    ArrayList<Integer> mUsedBulbs;
    ArrayList<Integer> mUsedGroups;
    final DialogPickABulb.OnBulbSelected mListener;

    /// UI components
    ListView mListView;
    DialogPickABulbAdapter mAdapter;
    final AlertDialog mDialog;

    public DialogPickABulb(Context context, LightControlService lcService,
                           DialogPickABulb.OnBulbSelected listener,
                           ArrayList<Integer> usedBulbs,
                           ArrayList<Integer> usedGroups)
    {
        // Store the param to the class variables
        mService = lcService;
        mContext = context;
        mListener = listener;
        // The caller's list is kept by reference and gets extended below with bulbs from the used
        // groups, so the caller sees those additions.
        mUsedBulbs = usedBulbs;
        mUsedGroups = usedGroups;

        mElements = new ArrayList<HueBulb>();

        // First fill the used bulbs array with the bulbs that have been added in the groups,
        // so the group's bulbs will not appear for selection.
        ArrayList<HueBulb> allBulbs = mService.getBulbsInArrayList();
        int i;

        // Add the bulbs from the group that are not already in the used bulbs to this.
        for (i = 0; i < mUsedGroups.size(); i++)
        {
            // A group index with no matching group is skipped rather than failing.
            HueGroup g = mService.getGroupByIndex(mUsedGroups.get(i).intValue());
            if (g != null)
            {
                int[] bulbsInGroup = g.getLights();
                for (int j = 0; j < bulbsInGroup.length; j++)
                {
                    Integer currentBulb = bulbsInGroup[j];
                    // The contains check keeps usedBulbs free of duplicates when a bulb is in more
                    // than one group or was already listed.
                    if (!SupportFunctions.contains(usedBulbs, currentBulb.intValue()))
                    {
                        usedBulbs.add(currentBulb);
                    }
                }
            }
        }

        // Now calculate the final bulb array.
        for (i = 0; i < allBulbs.size(); i++)
        {
            if (!SupportFunctions.contains(usedBulbs, allBulbs.get(i).getIndex()))
            {
                mElements.add(allBulbs.get(i));
            }
        }

        // Inflate the view
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_a_bulb, null);
        mListView = (ListView) view.findViewById(R.id.pick_a_bulb_list_view);
        mAdapter = new DialogPickABulbAdapter(context, mElements);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Cancel only closes the dialog; onClick ignores the negative button.
        builder.setNegativeButton(mContext.getText(R.string.button_cancel_text), this);
        mDialog = builder.create();
        // Zero spacing lets the inflated list fill the dialog without extra padding.
        mDialog.setView(view, 0, 0, 0, 0);

        // Set the dialog title
        mDialog.setTitle(mContext.getText(R.string.dialog_preset_pick_a_bulb_title));
    }

    public void show()
    {
        mDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Send the event
        if (mListener != null)
        {
            // position comes from the list view backed by mElements, so it is within range.
            mListener.onBulbSelected(mElements.get(position));
        }
        // The dialog closes after a pick even when no listener is set.
        mDialog.dismiss();
    }

    /**
     * A button in the dialog has been pressed.
     * Listener implementation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button is handled, and it does nothing; the dialog never adds a
        // positive button.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:         // Action has been made.
            {
                break;
            }
        }
    }
}
