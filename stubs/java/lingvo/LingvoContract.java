/*
 * Stand-in (stubs/) for the contract of the external dictionary app, which is outside code: only
 * the member the app calls. The stand-in provider answering it here is lingvo.WordListProvider.
 */
package lingvo;

import android.net.Uri;

public final class LingvoContract {
	public static final String AUTHORITY = "lingvo.dictionaries";

	public static final class Translations {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/translations");
	}
}
