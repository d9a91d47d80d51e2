package com.lordara.moasign.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under Robolectric (not a test: it runs only when named):
 *   mvn -o -q test -Dtest=StartProgram [-Dstart.uri='moasign://start?url=...'] [-Dstart.millis=5000]
 * Starts the launcher (or WebActivity with the URI) from the manifest, lets the program run, then
 * prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ProgramHost host = new ProgramHost();
		host.launch(System.getProperty("start.uri"));
		host.settle(Long.parseLong(System.getProperty("start.millis", "5000")));
		System.out.print(host.screen());
		for (String intent : host.external())
			System.out.println("[outside the program] " + intent);
		if (host.top() != null) {
			File png = new File("target", "screen.png");
			host.screenshot(png);
			System.out.println("[screenshot] " + png.getAbsolutePath());
		}
	}
}
