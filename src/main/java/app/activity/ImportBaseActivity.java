package app.activity;

import core.CoreActivity;

/**
 * Base of the import tabs' activities. CoreActivity applies the chosen interface language to the
 * base context, as TabbedTaskActivity does for the tab host, so the tab contents match it.
 */
public class ImportBaseActivity extends CoreActivity {
}
