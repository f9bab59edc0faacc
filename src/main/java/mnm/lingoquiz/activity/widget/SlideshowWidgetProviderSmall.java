package mnm.lingoquiz.activity.widget;

import app.widget.BaseSlideshowWidget;

/**
 * The Class SlideshowWidgetProviderSmall.
 */
public class SlideshowWidgetProviderSmall extends BaseSlideshowWidget {
}
