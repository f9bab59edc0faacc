/*
 * Import tab that loads a typed URL into a WebView. Each time a page finishes loading, a script
 * returns the page's HTML as a JSON string, which is decoded and kept in loadedHtml. isReady is
 * true only while loadedHtml is set, and getImportTask wraps it in an HtmlImportTask. Every new
 * load clears loadedHtml first, so a page that has not finished cannot be imported with the
 * previous page's HTML. The WebView state is saved in onSaveInstanceState and restored in
 * onCreate.
 */
package mnm.lingoquiz.activity.dictionary;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.activity.ImportBaseActivity;
import app.dialog.WebTouchListener;

import app.importer.HtmlImportTask;
import app.importer.WordImportTask;

import app.quiz.ImportStatus;

import java.io.IOException;
import java.io.StringReader;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Web page import window.
 */
public final class ImportWebActivity extends ImportBaseActivity implements ImportStatus {
	/**
	 * HTML contents of the specified page.
	 */
	public String loadedHtml;

	/**
	 * Reference to the main application.
	 */
	public LingoQuizApplication app;

	/**
	 * Reads a string value from its JSON representation.
	 * 
	 * @param json
	 *            JSON value
	 * @return String value, or <code>null</code> if there is none
	 */
	private static String readJsonString(final String json) {
		// A null callback value gives null.
		if (json == null) {
			return null;
		}

		final JsonReader reader = new JsonReader(new StringReader(json));
		// Lenient mode lets a bare top-level string parse. A quoted, escaped result such as
		// "\"<head>..\"" decodes to its unescaped text.
		reader.setLenient(true);

		try {
			// Any value that is not a string, such as the literal null, gives null.
			return reader.peek() == JsonToken.STRING ? reader.nextString() : null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// The reader is closed on every path; a failure to close is ignored.
				reader.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	@Override
	public WordImportTask getImportTask() {
		// ImportSelectorActivity asks for the task only after isReady is true, so loadedHtml is
		// non-null here.
		return new HtmlImportTask(app.getAdapter(), getResources(), loadedHtml);
	}

	@Override
	public Boolean isReady() {
		return loadedHtml != null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part_import_web);

		app = (LingoQuizApplication) getApplication();

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
		final WebView webView = (WebView) findViewById(R.id.web_view);

		// JavaScript is turned on for the page.
		webView.getSettings()
				.setJavaScriptEnabled(true);

		// enable zoom
		webView.getSettings()
				.setBuiltInZoomControls(true);
		webView.getSettings()
				.setSupportZoom(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView webView, final int progress) {
				((TextView) findViewById(R.id.web_hint)).setVisibility(View.GONE);
				// The hint is hidden once loading starts reporting, and the bar follows the load
				// progress.
				progressBar.setProgress(progress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView webView, final String url) {
				// extract html code
				webView.evaluateJavascript("'<head>'+" +
								"document.getElementsByTagName('html')[0]." + "innerHTML+'</head>';",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(final String value) {
								final String html = readJsonString(value);
								// If the result is not a string, loadedHtml stays null, so the tab
								// remains not ready.
								if (html != null) {
									saveHtml(html);
								}
							}
						});
			}

			@Override
			public void onReceivedError(
					final WebView view, final int errorCode, final String description, final String failingUrl) {

				// Load errors are only reported as a toast with the WebView's description.
				Toast.makeText(ImportWebActivity.this, description, Toast.LENGTH_SHORT)
						.show();
			}
		});

		webView.setOnTouchListener(new WebTouchListener(1, webView));

		// handle Enter button
		final EditText urlText = (EditText) findViewById(R.id.url_text);

		urlText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				boolean result = false;

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					result = true;

					// loadedHtml is cleared before the load, so isReady is false until the new
					// page's HTML arrives.
					loadedHtml = null;
					webView.loadUrl(urlText.getText()
							.toString());
				}

				return result;
			}
		});

		((ImageButton) findViewById(R.id.btn_go)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The button resets loadedHtml and loads the URL, just as the Enter key does.
				loadedHtml = null;
				webView.loadUrl(urlText.getText()
						.toString());
			}
		});

		if (savedInstanceState != null) {
			// The page history saved in onSaveInstanceState is restored after the activity is
			// recreated.
			webView.restoreState(savedInstanceState);
		}
	}

	/**
	 * Touch handler of the page view; reached through WebTouchListener.
	 */
	public static boolean onWebTouch(final WebView webView, final View v, final MotionEvent e) {
		// take focus on any touch
		webView.requestFocus(View.FOCUS_DOWN);
		// Returning false leaves the touch unconsumed, so the WebView still scrolls and zooms.
		return false;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The WebView's own state is written into the same bundle that onCreate reads back.
		super.onSaveInstanceState(outState);

		((WebView) findViewById(R.id.web_view)).saveState(outState);
	}

	/**
	 * Saves page HTML code into a variable.
	 * 
	 * @param html
	 *            HTML content of the page
	 */
	public void saveHtml(final String html) {
		// Called from the script callback after each finished page; it replaces any earlier HTML.
		loadedHtml = html;
	}
}
