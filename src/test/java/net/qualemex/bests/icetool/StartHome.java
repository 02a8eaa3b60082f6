/*
 * Launches HomeActivity0 under Robolectric with native graphics, prints every non-empty TextView
 * that is shown, and saves the rendered window as a PNG under target. printTexts walks the view
 * tree depth first and skips a view, with its whole subtree, when it is not shown.
 */
package net.qualemex.bests.icetool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: README's start command runs this (mvn -q test -Dtest=StartHome). It launches the home
 * screen on the host, prints the texts it shows and writes a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

	@Test
	public void start() throws Exception {
		host.Host.install();
		HomeActivity0 home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		View root = home.getWindow().getDecorView();
		printTexts(root);
		// The bitmap is sized from the decor view, which setup() has already measured and laid
		// out.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/home.png");
		// mkdirs creates target when it is missing, so the stream can open the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
