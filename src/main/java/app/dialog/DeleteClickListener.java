/*
 * Deletes a dictionary or a word by id once the user confirms, closing the dialog first and then
 * calling back with a null id in both cases.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final DialogManager dialogs;
    public final Long id;
    public final DialogManager.ConfirmCallback callback;
    /**
     * Any value other than 0, not only 1, selects word deletion.
     */
    public final int kind;

    // kind 0 deletes a dictionary, any other kind deletes a word
    public DeleteClickListener(DialogManager dialogs, Long id, DialogManager.ConfirmCallback callback, int kind) {
        this.kind = kind;
        this.dialogs = dialogs;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                dialogs.app.getAdapter().deleteDictionary(id);
                callback.onConfirm(null);
                break;
            }
            default: {
                dialog.dismiss();
                dialogs.app.getAdapter().deleteWord(id);
                // The callback cannot learn which record was removed, since it always gets null
                // here.
                callback.onConfirm(null);
                break;
            }
        }
    }
}
