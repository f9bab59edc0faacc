package mnm.lingoquiz.activity.widget;

import app.widget.BaseSlideshowWidget;

/**
 * The Class SlideshowWidgetProviderLarge.
 */
public class SlideshowWidgetProviderLarge extends BaseSlideshowWidget {
}
