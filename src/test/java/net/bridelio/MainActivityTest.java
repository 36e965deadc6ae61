/*
 * Drives the app's main activity under Robolectric and checks its web view setup, in-app link
 * handling, back-key history and the two action bar words. Each test first calls launch, which
 * starts the class that the package's launch intent names and idles the main looper before
 * anything is read. Helpers then act as a user would: followLink hands a URL to the installed web
 * view client, pressBack sends a full key press, and select clicks a shown word. Results come from
 * the shadow web view's last loaded URL and the activity's urls field.
 */
package net.bridelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The tests compare these against loaded URLs with plain string equality, so the trailing
	 * slash on HOME matters.
	 */
	private static final String HOME = "https://news-portal.example/";
	private static final String FIRST = "https://news-portal.example/first";
	private static final String SECOND = "https://news-portal.example/second";

	private MainActivity activity;
	private WebView webView;

	/** Starts the activity that the launcher intent names, as a phone's launcher would. */
	private void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.bridelio");
		Class<?> launched = Class.forName(intent.getComponent().getClassName());
		// asSubclass throws ClassCastException if the launcher names a class that does not extend
		// MainActivity.
		activity = Robolectric.buildActivity(launched.asSubclass(MainActivity.class), intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		webView = activity.findViewById(R.id.webview);
	}

	private void followLink(String url) {
		// True means the client took the load over itself rather than leaving it to the web view.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	private void pressBack() {
		// Both down and up are sent, so the activity sees a whole back press whichever event it
		// acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Clicks the word that the action bar shows for a menu item. */
	private void select(String title) {
		assertTrue(shownText(activity.getWindow().getDecorView(), title).performClick());
	}

	/** The visible TextView under view that shows text, or null. */
	private static TextView shownText(View view, String text) {
		// Hidden subtrees are skipped, and the search is depth-first, returning the first match in
		// child order.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = shownText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void launchShowsTheWebViewOnTheHomePage() throws Exception {
		launch();
		assertEquals(Color.WHITE, shadowOf(webView).getBackgroundColor());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getBuiltInZoomControls());
		assertEquals("InsideWebViewClient", webView.getWebViewClient().getClass().getSimpleName());
		assertEquals(HOME, loaded());
	}

	@Test
	public void followedLinkLoadsInTheAppAndPushesThePageLeft() throws Exception {
		launch();
		followLink(FIRST);
		assertEquals(FIRST, loaded());
		// Copying into a list lets the check work whatever collection type urls is. Only the page
		// left behind is held, not the page now shown.
		assertEquals(List.of(HOME), new ArrayList<>(activity.urls));
	}

	@Test
	public void backLoadsThePagesLeftNewestFirstThenFinishes() throws Exception {
		launch();
		followLink(FIRST);
		followLink(SECOND);
		pressBack();
		assertEquals(FIRST, loaded());
		pressBack();
		assertEquals(HOME, loaded());
		// After two presses no pages are left, yet the activity stays open; only the third press
		// finishes it.
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void actionBarShowsRefreshAndHomeAsWords() throws Exception {
		launch();
		assertTrue(activity.getActionBar().isShowing());
		assertNotNull(shownText(activity.getWindow().getDecorView(), "Refresh"));
		assertNotNull(shownText(activity.getWindow().getDecorView(), "Home"));
	}

	@Test
	public void refreshReloadsThePageShown() throws Exception {
		launch();
		// The page moves on by itself (a redirect), so the page shown is not the last one loaded.
		shadowOf(webView).pushEntryToHistory(FIRST);
		// Refresh must load the history's current entry, FIRST, not HOME, which was the last URL
		// loaded before.
		select("Refresh");
		assertEquals(FIRST, loaded());
	}

	@Test
	public void homeLoadsTheHomePageAndBackReturnsToThePageBeforeTheLastLink() throws Exception {
		launch();
		followLink(FIRST);
		followLink(SECOND);
		select("Home");
		assertEquals(HOME, loaded());
		// After Home, the pages left are still HOME and FIRST, so back gives FIRST. This shows
		// that Home did not add SECOND.
		pressBack();
		assertEquals(FIRST, loaded());
	}
}
