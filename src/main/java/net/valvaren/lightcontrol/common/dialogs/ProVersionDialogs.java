package net.valvaren.lightcontrol.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import net.valvaren.lightcontrol.R;

/***
 * This is a class for showing the message dialogs
 * about features of the pro version of the application.
 *
 */
public class ProVersionDialogs
{
    /**
     * This is the general method for showing any dialog.
     *
     * @param c This is the context, which will be used for creating the dialog.
     * @param msgId This is the ID of the string resource that represent the message.
     */
    private static void showProVersionDialog (Context c, int msgId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(c.getText(R.string.button_ok_text), null);

        AlertDialog dialog = builder.create();

        dialog.setTitle(c.getText(R.string.dialog_pro_version_title));
        // msgId must be a string resource ID, because it is resolved through getText.
        dialog.setMessage(c.getText(msgId));

        // Each call builds and shows a new dialog; no reference is kept, so the caller cannot
        // dismiss it later.
        dialog.show();
    }

    /**
     * This is a dialog that shows a message about group preset.
     *
     * @param c This is the context, which will be used for creating the dialog.
     */
    public static void showAddPresetGroupDialog(Context c)
    {
        showProVersionDialog(c, R.string.dialog_pro_version_add_group_preset);
    }
}
