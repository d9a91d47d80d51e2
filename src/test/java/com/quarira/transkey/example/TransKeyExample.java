package com.quarira.transkey.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The example host under Robolectric (not a test: it runs only when named):
 *   mvn -B -o -q test -Dtest=TransKeyExample
 * Runs the three keypad forms of TransKeyExampleTest with native graphics and writes
 * target/transkey-{inline,dialog,popover}.png, the host showing each keypad with three keys typed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransKeyExample extends TransKeyExampleTest {

	@Override
	void shown(String form, View screen, View over) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (over != null) {
			canvas.translate((screen.getWidth() - over.getWidth()) / 2f, screen.getHeight() - over.getHeight());
			over.draw(canvas);
		}
		File file = new File("target", "transkey-" + form + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] " + file.getAbsolutePath());
	}
}
