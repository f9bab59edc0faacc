package mnm.lingoquiz.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mnm.lite.lingoquiz.R;

/**
 * The VerticalProgressBar widget. Shows progress in percent
 * and images of vertical bar.
 */
public final class VerticalProgressBar extends RelativeLayout {
    /** The percent text. */
    public final TextView percentText;

    /** The segments. */
    public final ArrayList<ImageView> segments = new ArrayList<ImageView>();

    /**
     * Instantiates a new vertical progress bar.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public VerticalProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LinearLayout barContainer = new LinearLayout(context);
        barContainer.setOrientation(LinearLayout.VERTICAL);
        // Both children are centered, so the percent text is drawn over the bar.
        addView(barContainer, createParams());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Five segments of 20 percent each; index 0 is at the top.
        for (int i = 0; i < 5; i++) {
            ImageView segmentImage = new ImageView(context);
            segmentImage.setImageResource(R.drawable.img_progress_off);
            barContainer.addView(segmentImage, params);
            segments.add(segmentImage);
        }

        percentText = new TextView(context);
        percentText.setTextSize(9.0f);
        percentText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(percentText, createParams());
    }

    /**
     * Creates the params.
     *
     * @return the relative layout. layout params
     */
    private RelativeLayout.LayoutParams createParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * Sets the progress.
     *
     * @param progress - progress in decimal fraction (0..1)
     */
    public void setProgress(final float progress) {
        // The fraction is truncated to a whole percent: 0.257 gives 25.
        setProgress((int)(progress * 100));
    }

    /**
     * Sets the progress.
     *
     * @param progress - progress in percent (0..100)
     */
    public void setProgress(final int progress) {
        int percent = progress;
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }

        percentText.setText(Integer.toString(percent) + "%");

        for (int i = 0; i < 5; i++) {
            // Segments fill from the bottom: segment i lights when the percent reaches i*20 and is
            // not zero. 45 lights three, 1 lights one, 80 and above light all five.
            int res = ((percent != 0) && (percent >= (i * 20))) 
                    ? R.drawable.img_progress_on : R.drawable.img_progress_off;
            segments.get(4 - i).setImageResource(res);
        }
        invalidate();
    }
}
