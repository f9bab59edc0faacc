/*
 * Routes a dialog button click to one of three handlers, chosen by a kind code fixed at
 * construction.
 */
package app.dialog;

import android.content.DialogInterface;

import mnm.lingoquiz.ExchangeActivity;
import mnm.lingoquiz.activity.dictionary.ImportFlexActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int kind;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                ((DialogManager.ConfirmCallback) target).onConfirm(0l);
                break;
            }
            case 1: {
                ExchangeActivity.onCancelConfirmed((ExchangeActivity) target, dialog, which);
                break;
            }
            // Any kind other than 0 or 1 lands here, so target must then be an ImportFlexActivity.
            default: {
                ImportFlexActivity.onFlexServiceChosen((ImportFlexActivity) target, dialog, which);
                break;
            }
        }
    }
}
