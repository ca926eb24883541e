package com.velterel.awfar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: brings up the backend replacement, starts the app as Android does (AwfarApp, then the
 * launcher activity), waits for the landing page, prints the texts it shows and writes target/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		View root = AppDriver.startApp().getWindow().getDecorView();
		AppDriver.idleUntil("the landing page's stores", () -> AppDriver.shown(root, R.id.storeImage) > 0);
		System.out.println(AppDriver.texts(root));
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/landing.png");
	}
}
