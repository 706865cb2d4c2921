/*
 * Walks one plug-in run from start to result the way a merchant app would, printing every page
 * that opens with its title and visible texts. It leaves each page by confirming a showing dialog
 * with btn_p or else pressing back, and settles after every step. It stops when no page is left,
 * then prints the result string.
 */
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinia.appayassistex.uygur.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example: the merchant app's part. Starts the server stand-in, launches WelcomeController
 * with an order (src/test/resources/orders/&lt;-Dorder&gt;.json, "signed" by default), prints each page
 * that opens, then leaves the way a user does (back, confirming a dialog) and prints the result the
 * merchant receives. Run: mvn -q test -Dtest=MerchantExample [-Dorder=signed]
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

	@Test
	public void payWithPlugin() throws Exception {
		PluginDriver.startServer();
		PluginDriver driver = new PluginDriver();
		// open calls the listener for each page just after setup, so what prints is the page as
		// first laid out.
		driver.listener = page -> {
			TextView title = (TextView) page.findViewById(R.id.titlebar_title);
			System.out.println("page " + page.getClass().getSimpleName() + ": " + (title == null ? "" : title.getText()));
			print(page.findViewById(android.R.id.content), "  ");
		};
		driver.launch(PluginDriver.order(System.getProperty("order", "signed")), "01");
		// Waits until WelcomeController has opened a next page or the run has already ended;
		// either state lets the loop below start.
		driver.await("the first page", () -> driver.pages.size() > 1 || driver.pages.isEmpty());
		while (!driver.pages.isEmpty()) {
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
				PluginDriver.clickDialog(R.id.btn_p);
			else
				driver.top().onBackPressed();
			// Settling opens started pages and hands back results, so the next pass sees the new
			// top page or an empty stack.
			driver.settle();
		}
		System.out.println("merchant receives: " + driver.result);
	}

	private static void print(View view, String indent) {
		// Hidden views and their children are skipped. Only non-empty TextView texts print, all at
		// the same indent.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
