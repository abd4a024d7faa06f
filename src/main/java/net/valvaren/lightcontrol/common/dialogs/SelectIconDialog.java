package net.valvaren.lightcontrol.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.adapters.GridItemIconAdapter;
import net.valvaren.lightcontrol.common.types.LcIcon;
import net.valvaren.lightcontrol.service.LightControlService;

/**
 * This is a dialog for selecting an icon.
 *
 */
public class SelectIconDialog
        implements
        DialogInterface.OnClickListener,
        View.OnClickListener
{
    // Event listener interface.
    public interface OnIconSelected extends EventListener
    {
        public void onIconSelected(int iconId);
    }

    // The data storage for the service.
    LightControlService mService;

    /// Variables
    ArrayList<LcIcon> mElements;
    SelectIconDialog.OnIconSelected mListener;

    /// UI components
    GridView mGridView;
    GridItemIconAdapter mAdapter;
    final AlertDialog mDialog;

    public SelectIconDialog( Context context,
                             OnIconSelected listener,
                             IconManager.IconsType iType)
    {
        // Store the param to the class variables
        mListener = listener;
        mElements = new ArrayList<LcIcon>();
        // The icons are copied into a new list, so changes made here do not alter the list
        // returned by IconManager.
        mElements.addAll(IconManager.getIcons(iType));

        // Inflate the view
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_icon, null);
        mGridView = (GridView) view.findViewById(R.id.dsi_grid_view);
        // This class is passed as the click listener, so icon taps arrive in onClick(View).
        mAdapter = new GridItemIconAdapter(context, mElements, this);
        mGridView.setAdapter(mAdapter);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Cancel only closes the dialog; onClick(DialogInterface) ignores the negative button.
        builder.setNegativeButton(context.getText(R.string.button_cancel_text), this);
        mDialog = builder.create();
        mDialog.setView(view, 0, 0, 0, 0);

        // Set the dialog title
        mDialog.setTitle(context.getText(R.string.dialog_select_icon_title));
    }

    public void show()
    {
        mDialog.show();
    }

    public void dismiss()
    {
        // Lets a listener close the dialog after a pick, because selecting an icon does not
        // dismiss it here.
        mDialog.dismiss();
    }

    /**
     * A button in the dialog has been pressed.
     * Listener implementation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:         // Action has been made.
            {
                break;
            }
        }
    }

    /**
     * Listener that handle the click on the icon.
     * @param v The view that has been clicked.
     */
    @Override
    public void onClick(View v)
    {
        // We are in the list when the icon has been taped.
        switch (v.getId())
        {
            case R.id.grid_item_icon_image:
            {
                // Get the tag, which should contain the position of the item.
                int position = (Integer)v.getTag();

                if (mListener != null)
                {
                    // The value sent is the grid position, not a drawable ID, so the listener must
                    // map it back through the same icon list.
                    mListener.onIconSelected(position);
                }

                break;
            }
        }
    }
}
