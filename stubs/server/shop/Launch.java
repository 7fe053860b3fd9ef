/*
 * The start command's launcher, not a test: it starts the shop server stand-in, then runs
 * MainActivity under Robolectric, the app's host here, and prints the texts that the screen shows
 * once the categories and the first category's products have loaded.
 */
package shop;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnono.MaxiDress.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Launch {

	public static void main(String[] args) throws Exception {
		ShopServer.start();
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Appends the texts of the view's shown TextViews, one a line. */
	public static void visibleTexts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View content = activity.findViewById(com.jalnono.MaxiDress.R.id.frmContent);
			waitFor(() -> {
				GridView grid = (GridView) content.findViewById(com.jalnono.MaxiDress.R.id.gvAllDressList);
				return grid != null && grid.getChildCount() > 0;
			});
			StringBuilder out = new StringBuilder();
			visibleTexts(activity.getWindow().getDecorView(), out);
			System.out.print(out);
		}
	}
}
