package mnm.lingoquiz.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import app.quiz.DialogHandler;
import app.quiz.AppUtils;

/**
 * The Class PopupPreference.
 */
public final class PopupPreference extends DialogPreference {
    
    /** The callback. */
    public DialogHandler callback;
        
    /**
     * Instantiates a new popup preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public PopupPreference(final Context context, final AttributeSet attrs)  {
        super(context, attrs);
        // The raw value of android:dialogTitle; null when the attribute is absent.
        dialogTitle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogTitle");
    }
    
    /**
     * Sets the callback.
     *
     * @param callback the new callback
     */
    public void setPreferenceCallback(final DialogHandler callback) {
        this.callback = callback;
    }
    
    /**
     * On bind dialog view.
     *
     * @param view the view
     */
    @Override
    public void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        // The callback is optional; without it the dialog view is shown exactly as inflated.
        if (callback != null) {
            callback.bindDialogView(view);
        }
    };
    
    /**
     * On click.
     *
     * @param dialog the dialog
     * @param which the which
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (callback != null) {
            // The callback sees the click before the base class handles it.
            callback.processClick(dialog, which);
        }
        super.onClick(dialog, which);
    };

    /**
     * On create dialog view.
     *
     * @return the view
     */
    @Override
    public View onCreateDialogView() {
        final View view = super.onCreateDialogView();
        // Links inside the dialog content are enabled.
        AppUtils.enableLinks(view);
        return view;
    }
    
    /** The dialog title. */
    public final String dialogTitle;
    
    /**
     * On prepare dialog builder.
     *
     * @param builder the builder
     */
    @Override
    public void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Without a title attribute, the title and icon are cleared so the dialog shows no header.
        if (dialogTitle == null) {
            builder.setTitle(null);
            builder.setIcon(null);
        }
    }
}
