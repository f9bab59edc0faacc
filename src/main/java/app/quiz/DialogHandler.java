/*
 * Callbacks a dialog owner implements to bind its view and handle clicks.
 */
package app.quiz;

import android.content.DialogInterface;
import android.view.View;

public interface DialogHandler {
    void bindDialogView(View parent);

    void processClick(DialogInterface dialog, int which);
}
