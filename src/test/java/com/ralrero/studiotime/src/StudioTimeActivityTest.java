/*
 * Exercises the activity through the pages' AndroidFunction bridges and the sliding menu. It
 * covers the three WebViews' start pages, menu toggling gated by login, and the left and right
 * menus forwarding actions into the content page as javascript: URLs. It also covers links to
 * other hosts going to the browser, the back key, and menu widths on rotation. Each test starts
 * from the harness's freshly launched, logged-out activity.
 */
package com.ralrero.studiotime.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralrero.studiotime.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class StudioTimeActivityTest extends StudioTimeHarness {

	@Test
	public void startLoadsTheThreePages() {
		assertEquals("StudioTime", activity.getTitle().toString());
		assertTrue(shown(R.id.content_frame));
		// The left menu starts hidden.
		assertFalse(shown(R.id.menu_frame));
		assertEquals(StudioTimeContentFrame.myBlogAddr, lastUrl(webViewIn(R.id.content_frame)));
		assertEquals(StudioTimeMenuFrame.myBlogAddr, lastUrl(webViewIn(R.id.menu_frame)));
		assertEquals(StudioTimeRightBarFrame.myBlogAddr, lastUrl(webViewIn(R.id.menu_frame_two)));
	}

	private WebView webViewIn(int frame) {
		return (WebView) activity.findViewById(frame).findViewById(R.id.mywebview);
	}

	@Test
	public void menuKeyTogglesTheMenuOnlyWhenLoggedIn() {
		// With loggedin still 0, the menu key does nothing.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertFalse(shown(R.id.menu_frame));

		content().setLoggedin(1);
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertTrue(shown(R.id.menu_frame));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertFalse(shown(R.id.menu_frame));
	}

	@Test
	public void leftMenuLoadsTheUrlInTheContentOnceClosed() {
		content().setLoggedin(1);
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		// The menu is open, so the page goes to the content through inappUrl and the menu closes.
		left().loadtheUrl("termine.php");
		assertEquals("javascript:inappUrl('termine.php')", lastUrl(StudioTimeContentFrame.myWebView));
		assertFalse(shown(R.id.menu_frame));

		left().loadtheUrl("quit");
		// "quit" finishes the activity once the posted work runs.
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leftMenuOpensOutsideBrowser() {
		left().openwww("https://www.example.org/");
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://www.example.org/"), started.getData());
	}

	@Test
	public void leftMenuTriggersButtonWithTheCustomerShown() {
		content().setKundenid("42");
		StudioTimeCore.sm.toggle();
		left().loadandExec("kd_clickgallery");
		// The stored customer id, 42, is passed as the button's second argument.
		assertEquals("javascript:triggerbutton('kd_clickgallery','42')", lastUrl(StudioTimeContentFrame.myWebView));

		StudioTimeCore.sm.toggle();
		left().loadandExec("kd_neu");
		// kd_neu is sent with an empty id although 42 is stored.
		assertEquals("javascript:triggerbutton('kd_neu','')", lastUrl(StudioTimeContentFrame.myWebView));
	}

	@Test
	public void rightPanelForwardsToTheContentAndCloses() {
		WebView content = StudioTimeContentFrame.myWebView;
		// Each step reopens the right menu, so the following check that it closed means something.
		StudioTimeCore.sm.showSecondaryMenu();
		right().gotoKunde("5");
		assertEquals("javascript:fc_gotoKunde('5')", lastUrl(content));
		assertFalse(shown(R.id.menu_frame_two));

		StudioTimeCore.sm.showSecondaryMenu();
		right().openTermin("17");
		assertEquals("javascript:openTermin('17')", lastUrl(content));
		assertFalse(shown(R.id.menu_frame_two));

		StudioTimeCore.sm.showSecondaryMenu();
		right().addImage("5", "17");
		assertEquals("javascript:fc_addimage('5','17')", lastUrl(content));
		assertFalse(shown(R.id.menu_frame_two));

		StudioTimeCore.sm.showSecondaryMenu();
		right().loadandExec("kd_neu", "5");
		assertEquals("javascript:triggerbutton('kd_neu','5')", lastUrl(content));
		assertFalse(shown(R.id.menu_frame_two));

		StudioTimeCore.sm.showSecondaryMenu();
		right().closeSidebar();
		idle();
		assertFalse(shown(R.id.menu_frame_two));
	}

	@Test
	public void rightPanelOpensWhenTheRequestedPageHasLoaded() {
		WebView panel = StudioTimeRightBarFrame.myWebView;
		shadowOf(panel).performSuccessfulPageLoadClientCallbacks();
		content().loadPanel("https://panel.example/kunde.php?id=5");
		assertEquals("https://panel.example/kunde.php?id=5", lastUrl(panel));
		// Loading through loadPanel leaves the right menu showing.
		assertTrue(shown(R.id.menu_frame_two));
	}

	@Test
	public void outsideLinksOpenInTheBrowserNotInThePages() {
		WebView[] pages = { StudioTimeContentFrame.myWebView, StudioTimeMenuFrame.wv, StudioTimeRightBarFrame.myWebView };
		for (WebView page : pages) {
			String shown = lastUrl(page);
			// true means the WebView does not load the link itself, so its last URL is unchanged
			// while the browser receives the link.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/"));
			assertEquals(shown, lastUrl(page));
			assertEquals(Uri.parse("https://www.example.org/"), shadowOf(activity).getNextStartedActivity().getData());
		}
		WebView panel = StudioTimeRightBarFrame.myWebView;
		// Same host as the start address, so the panel loads the link itself.
		shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, "https://panel.example/kunde.php?id=5");
		assertEquals("https://panel.example/kunde.php?id=5", lastUrl(panel));
	}

	@Test
	public void backKeyClosesOverlayGoesBackThenEnds() {
		WebView content = StudioTimeContentFrame.myWebView;
		content().setOverlay("1");
		activity.onBackPressed();
		// With the overlay flag "1", back asks the page to close the overlay instead of
		// navigating.
		assertEquals("javascript:kundeninfo_back();", lastUrl(content));

		content().setOverlay("0");
		shadowOf(content).pushEntryToHistory("https://panel.example/a.php");
		shadowOf(content).pushEntryToHistory("https://panel.example/b.php");
		shadowOf(content).pushEntryToHistory("https://panel.example/c.php");
		// Three history entries leave the current index at 2, and one back press moves it to 1.
		activity.onBackPressed();
		assertEquals(1, content.copyBackForwardList().getCurrentIndex());

		activity.onBackPressed();
		// The next back press only shows the last_site toast; the press after that finishes the
		// activity.
		assertEquals(activity.getString(R.string.last_site), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "large-port")
	public void tabletMenusTakeTheirWidthFromTheRotation() {
		// On a large screen the right panel's WebView sits in a LinearLayout; on the default
		// screen it does not, which is how the two layouts are told apart.
		assertTrue(StudioTimeRightBarFrame.myWebView.getParent() instanceof LinearLayout);
		View menu = (View) activity.findViewById(R.id.menu_frame).getParent();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// configurationChange keeps the same activity instance, so the menu view fetched before it
		// is still the live one.
		assertTrue(activity == controller.get());
		// Landscape gives the menu half the screen width, for example 1280 pixels gives 640.
		// Portrait gives width / 1.3 truncated, for example 800 gives 615.
		assertEquals(width / 2, menu.getLayoutParams().width);

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals((int) (width / 1.3), menu.getLayoutParams().width);
	}

	@Test
	public void phoneMenusKeepTheirWidthOnRotation() {
		assertFalse(StudioTimeRightBarFrame.myWebView.getParent() instanceof LinearLayout);
		View menu = (View) activity.findViewById(R.id.menu_frame).getParent();
		// On a phone, the width set at start stays the same after rotation.
		int before = menu.getLayoutParams().width;
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(before, menu.getLayoutParams().width);
	}
}
