/*
 * Static helpers shared across the quiz app: joining and splitting lists, a Damerau–Levenshtein
 * edit distance for fuzzy answer checks, transcription brackets, file copying, zipping and
 * unzipping, content-URI lookups, and small aids for toasts, spinners, links and locale. The
 * methods keep no state of their own; the only shared member is the separator pattern used by
 * split. The file-based copyFile overloads and moveFile all end in the stream-pair copyFile, which
 * does the channel transfer, so Uri, descriptor and File callers share one copy path. Most methods
 * let exceptions propagate; only centerText catches its failures and logs them.
 */
package app.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class AppUtils {
	/**
	 * Splits on a comma, semicolon, slash or backslash, or on a number followed by ')', '|', '.'
	 * or ':' and one whitespace character, so "1) cat 2) dog" breaks into "", "cat " and "dog".
	 * The '|' inside the character class is matched literally.
	 */
	public static final Pattern listSeparatorPattern = Pattern.compile(",|;|/|\\\\|\\d+[\\)|\\.|:]\\s");

	/**
	 * Joins the elements' string forms with separator between them: ["a", "b"] with ", " gives "a,
	 * b", an empty array gives an empty string, and a null element is appended as the text null.
	 */
	public static String arrayToString(Object[] array, String separator) {
		StringBuffer sb = new StringBuffer();
		if (array.length > 0) {
			sb.append(array[0]);
			for (int n = 1; n < array.length; n++) {
				sb.append(separator);
				sb.append(array[n]);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Assumes the toast view is a LinearLayout whose first child is a TextView; if the view has
	 * another shape or is absent, the exception is only logged and the toast is shown uncentred.
	 */
	private static void centerText(Toast toast) {
		try {
			LinearLayout layout = (LinearLayout)toast.getView();
			TextView tv = (TextView)layout.getChildAt(0);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		} catch (Exception ex) {
			logException(ex);
		}
	}

	/**
	 * Opens the content Uri read-only and copies through its file descriptor; the descriptor is
	 * closed in finally even if the copy throws.
	 */
	public static void copyFile(Context context, Uri uri, java.io.File dst) throws IOException {
		ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
		try {
			copyFile(pfd.getFileDescriptor(), dst);
		} finally {
			pfd.close();
		}
	}

	/**
	 * System document picker for an existing openable file of any MIME type; the chosen Uri comes
	 * back in the activity result.
	 */
	public static Intent createExistingFilePickerIntent() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		return intent;
	}

	/**
	 * Same picker setup, but for creating a new document with fileName offered as the suggested
	 * title.
	 */
	public static Intent createNewFilePickerIntent(String fileName) {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		return intent;
	}
	
	/**
	 * Computes the unrestricted Damerau–Levenshtein distance, where insertion, deletion,
	 * substitution and transposition of two characters (even with other edits between them) each
	 * cost 1. If either string is null or empty the result is the other's length. Example: "ab" to
	 * "ba" ends at 1 through the transposition branch, where plain Levenshtein would give 2.
	 */
	public static int damerauLevenshteinDistance(String source, String target) {
		if (TextUtils.isEmpty(source)) {
			return TextUtils.isEmpty(target) ? 0 : target.length();
		} else if (TextUtils.isEmpty(target)){
			return source.length();
		}

		// INF is at least any real distance, and a transposition read from the border adds to it,
		// so border cells never win the minimum.
		int INF = source.length() + target.length();
		// The table is shifted by one: row and column 1 hold distances from an empty prefix, row
		// and column 0 hold the INF border.
		int sourceLength = source.length() + 2;
		int targetLength = target.length() + 2;

		int[][] dist = new int[sourceLength][targetLength];

		dist[0][0] = INF;

		for(int i=0; i<=source.length(); i++) {
			dist[i+1][1] = i;
			dist[i+1][0] = INF;
		}

		for(int j=0; j<=target.length(); j++) {
			dist[1][j+1] = j;
			dist[0][j+1] = INF;
		}

		// DA maps each character to the last source row (1-based) where it occurred; seeding every
		// character of both strings with 0 keeps the lookups below from unboxing null.
		Map<Character, Integer> DA = new HashMap<Character, Integer>();
		for (char ch : (source+target).toCharArray())
			if (!DA.containsKey(ch)) {
				DA.put(ch, 0);
			}

		for(int i=1; i<=source.length(); i++) {
			// DB is the last target column in this row where the characters matched; with DA it
			// locates the cell a transposition starts from.
			int DB = 0;
			for(int j=1; j<=target.length(); j++) {
				int i1 = DA.get(target.charAt(j-1));
				int j1 = DB;
				int cost=1;
				if (source.charAt(i-1) == target.charAt(j-1)) {
					cost=0;
					DB=j;
				}
				dist[i + 1][j + 1]  = min(
						dist[i][j] + cost,				// substitution
						dist[i + 1][j] + 1,				// insertion
						dist[i][j + 1] + 1,				// deletion
						dist[i1][j1] + (i-i1-1) + 1 + (j-j1-1)	// transposition
				);
			}
			// Updated only after the row, so lookups in row i see only earlier rows.
			DA.put(source.charAt(i-1), i);
		}

		return dist[source.length() + 1][target.length() + 1];
	}
	
	/**
	 * Walks the view tree depth-first and makes every TextView found respond to clicks on link
	 * spans.
	 */
	public static void enableLinks(View view) {
		if (view instanceof TextView) {
			TextView tv = (TextView)view;
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup)view).getChildCount(); n++)
				enableLinks(((ViewGroup)view).getChildAt(n));
	}
	
	/**
	 * Saved state wins; otherwise intent extras are used. When extras exist but lack name,
	 * Bundle.getLong returns 0 rather than null, so null comes back only when the saved state
	 * gives nothing and the intent has no extras. intent must be non-null unless savedState holds
	 * the id.
	 */
	public static final Long extractId(Bundle savedState, Intent intent, String name) {
		Long id = null;
		if (savedState != null)
			id = (Long)savedState.getSerializable(name);

		if (id == null) {
			Bundle extras = intent.getExtras();
			id = (extras != null) ? extras.getLong(name) : null;
		}
		return id;
	}
	
	/**
	 * Reads the display-name column of the first row the content resolver returns for uri; the
	 * cursor is closed in finally.
	 */
	public static String getFileName(Context context, Uri uri) {
		Cursor cur = context.getContentResolver().query(uri, null, null, null, null, null);
		try {
			cur.moveToFirst();
			return cur.getString(cur.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Returns the data of the first direct Text child (CDATA sections count, being Text nodes), or
	 * null when there is none; deeper descendants are not searched.
	 */
	public static String getNodeText(Node node) {
		NodeList children = node.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++)
			if (children.item(i) instanceof Text)
				return ((Text)children.item(i)).getData();
		return null;
	}
	
	public static void logException(Exception ex) {
		Log.e("Lingo Quiz", "Unexpected error", ex);
	}

	/**
	 * Smallest argument, or Integer.MAX_VALUE when called with none.
	 */
	private static int min(int... x) {
		int z = Integer.MAX_VALUE;
		for (int y : x)
			z = Math.min(z, y);
		return z;
	}
	
	/**
	 * Copies src into the open descriptor, then deletes src.
	 */
	public static void moveFile(java.io.File src, FileDescriptor fd) throws IOException {
		copyFile(new FileInputStream(src), new FileOutputStream(fd));
		src.delete();
	}
	
	/**
	 * Looks at the first two bytes: the UTF-16 byte order mark selects UTF-16, whose decoder reads
	 * byte order from the mark; every other start, including the UTF-8 mark and files shorter than
	 * two bytes, yields UTF-8.
	 */
	public static String pickFileCharset(java.io.File file) throws IOException {
		FileInputStream is = new FileInputStream(file);
		try {
			// detect the byte order mark
			int b1 = is.read();
			int b2 = is.read();
			if (b1 == 255 && b2 == 254)
				return "UTF-16";
			else if (b1 == 239 && b2 == 187) {
				is.close();
				return "UTF-8";
			} else
				return "UTF-8";
		} finally {
			is.close();
		}
	}
	
	/**
	 * Fills R.string.twitter_search with the URI-encoded text and user and opens it with
	 * ACTION_VIEW; startActivity throws ActivityNotFoundException when no app handles the Uri.
	 */
	public static void searchTwitter(Context context, String text, String user) {
		Uri uri = Uri.parse(context.getString(R.string.twitter_search, Uri.encode(text), user));
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Binds the cursor's Name column to the spinner and selects the first row whose id equals
	 * dictionaryId; with no match the spinner keeps its default position. The cursor needs the _id
	 * column CursorAdapter takes item ids from, and dictionaryId must be non-null since it is
	 * unboxed. The activity manages the cursor from here on.
	 */
	public static void setupDictionarySpinner(Activity activity, Spinner control, Cursor cursor, Long dictionaryId) {
		activity.startManagingCursor(cursor);
		ResourceCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_spinner_item, cursor, new String[] { "Name" }, new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		control.setAdapter(adapter);
		
		for (int n = 0; n < cursor.getCount(); n++)
			if (control.getItemIdAtPosition(n) == dictionaryId.longValue()) {
				control.setSelection(n);
				break;
			}
	}

	public static void showCenteredNotification(Context context, int messageId, int duration) {
		Toast toast = Toast.makeText(context, messageId, duration);
		centerText(toast);
		toast.show();
	}

	public static void showNotification(Context context, int messageId, int duration) {
		Toast.makeText(context, messageId, duration).show();
	}

	/**
	 * Appends each trimmed, non-empty piece of input to output, skipping pieces already in output.
	 * Example: "1) cat, dog; cat" splits into "", "cat", " dog", " cat" and adds cat and dog once
	 * each. Null or empty input adds nothing.
	 */
	public static void split(List<String> output, String input) {
		for (String value : TextUtils.isEmpty(input) ? new String[0] : listSeparatorPattern.split(input)) {
			value = value.trim();
			if (!TextUtils.isEmpty(value) && !output.contains(value))
				output.add(value);
		}
	}
	
	/**
	 * After trimming, strips one leading '[' and one trailing ']': "[abc]" gives "abc", "[" or "]"
	 * alone gives "", and text without brackets comes back trimmed.
	 */
	public static String unwrapTranscription(String text) {
		text = text.trim();
		text = text.startsWith("[") ? (text.length() > 1 ? text.substring(1) : "") : text;
		text = !text.endsWith("]") ? text : (text.length() > 1 ? text.substring(0, text.length() - 1) : "");
		return text;
	}

	/**
	 * Extracts every entry under targetDir, creating it if needed and overwriting existing files.
	 * Each entry's canonical path must equal targetDir or start with it plus a separator, so a
	 * name like "../x" stops extraction with an IOException; files written before that remain. A
	 * file entry's parent directory must already exist or come from an earlier directory entry.
	 */
	public static void unzip(java.io.File zipFile, java.io.File targetDir) throws IOException  {
		int BUFFER = 1024;
		FileOutputStream fos;
		if (!targetDir.isDirectory())
			targetDir.mkdirs();
		String targetPath = targetDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as out2 from passing the prefix check for
		// target out.
		String targetPrefix = targetPath.endsWith(java.io.File.separator) ? targetPath : targetPath + java.io.File.separator;
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze = null;
			while ((ze = inputStream.getNextEntry()) != null) {
				java.io.File unzipFile = new java.io.File(targetDir, ze.getName());
				String unzipPath = unzipFile.getCanonicalPath();
				if (!unzipPath.equals(targetPath) && !unzipPath.startsWith(targetPrefix))
					throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
				if (ze.isDirectory()) {
					if(!unzipFile.isDirectory())
						unzipFile.mkdirs();
				} else {
					byte[] buffer = new byte[BUFFER];
					fos = new FileOutputStream(unzipFile, false);
					try {
						for (int c = inputStream.read(buffer, 0, BUFFER); c != -1; c = inputStream.read(buffer, 0, BUFFER))
							fos.write(buffer, 0, c);
						inputStream.closeEntry();
					} finally {
						fos.close();
					}
				}
			}
		} finally {
			inputStream.close();
		}
	}

	public static void verifyArgument(boolean condition, String message) {
		if (!condition)
			throw new IllegalArgumentException(message);
	}

	/**
	 * Returns a context whose resources use the language chosen in settings, or the given context
	 * unchanged when that setting is "default". It also sets the JVM-wide default locale,
	 * affecting formatting across the process. The application context must be a
	 * LingoQuizApplication; when it is null a fresh AppSettings is read instead.
	 */
	public static Context withDesiredLocale(Context context) {
		LingoQuizApplication application = (LingoQuizApplication)context.getApplicationContext();
		AppSettings settings = (application == null) ? new AppSettings(context) : application.getPreferences();
		String language = settings.getSelectedLanguage();
		
		if (!"default".equals(language)) {
			Configuration config = context.getResources().getConfiguration();
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
		}
		return context;
	}
	
	/**
	 * Adds '[' and ']' only where missing after trimming: "abc" and "[abc" both give "[abc]";
	 * unwrapTranscription reverses this.
	 */
	public static String wrapTranscription(String text) {
		text = text.trim();
		String result = !text.startsWith("[") ? "[" : "";
		result += text;
		result += !text.endsWith("]") ? "]" : "";
		return result;
	}
	
	/**
	 * Writes each input as a top-level entry named by its file name, so directory structure is
	 * dropped and two inputs with the same name make putNextEntry throw a ZipException. Each input
	 * is closed after its entry and the archive in finally.
	 */
	public static void zip(java.io.File[] inputFiles, java.io.File zipFile) throws IOException  {
		int BUFFER = 1024;

		ZipOutputStream outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			byte[] data = new byte[BUFFER]; 
			
			for (int i = 0; i < inputFiles.length; i++) {
				FileInputStream fs = new FileInputStream(inputFiles[i]);
				BufferedInputStream entryStream = new BufferedInputStream(fs, BUFFER);
				try {
					ZipEntry entry = new ZipEntry(inputFiles[i].getName());
					outputStream.putNextEntry(entry);

					int count;
					while ((count = entryStream.read(data, 0, BUFFER)) != -1) 
						outputStream.write(data, 0, count);

				} finally {
					entryStream.close();
				}
			}
		} finally {
			outputStream.close();
		}
	}

	public static void showNotification(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
	
	/**
	 * Creates dst and any missing parent directories before copying.
	 */
	public static void copyFile(java.io.File src, java.io.File dst) throws IOException {
		if (!dst.exists()) {
			dst.getParentFile().mkdirs();
			dst.createNewFile();
		}
		copyFile(new FileInputStream(src), new FileOutputStream(dst));
	}

	public static void showCenteredNotification(Context context, String message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		centerText(toast);
		toast.show();
	}

	/**
	 * Reads from an already open descriptor, such as the one copyFile(Context, Uri, File) obtains,
	 * creating to and its parents first when missing.
	 */
	public static void copyFile(FileDescriptor from, java.io.File to) throws IOException {
		if (!to.exists()) {
			to.getParentFile().mkdirs();
			to.createNewFile();
		}
		copyFile(new FileInputStream(from), new FileOutputStream(to));
	}

	/**
	 * Requests srcChannel.size() bytes, read from the source's current position and written at
	 * position 0 of dst; both channels are closed in finally even when the transfer throws.
	 */
	public static void copyFile(FileInputStream src, FileOutputStream dst) throws IOException {
		FileChannel srcChannel = src.getChannel();
		FileChannel dstChannel = dst.getChannel();
		try {
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		} finally {
			srcChannel.close();
			dstChannel.close();
		}
	}

	/**
	 * Stream-source variant that prepares dst like the File overload before copying.
	 */
	public static void copyFile(FileInputStream src, java.io.File dst) throws IOException {
		if (!dst.exists()) {
			dst.getParentFile().mkdirs();
			dst.createNewFile();
		}
		copyFile(src, new FileOutputStream(dst));
	}

}
