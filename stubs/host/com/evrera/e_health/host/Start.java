/*
 * The start: runs the app in Robolectric, its host here, from the manifest's launcher with the server
 * and machine stand-ins running, lets the splash pass, prints the screen it reaches with its texts
 * and saves a screenshot of it to target/start.png. Run: mvn -B test -Dtest=Start
 */
package com.evrera.e_health.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.boot();
        Activity splash = Host.launch();
        Host.idle(3000);
        Activity screen = Host.follow(splash);
        Host.idle(500);
        System.out.println("== Screen shown ==\n" + Host.describe(screen));
        File shot = new File(System.getProperty("user.dir"), "target/start.png");
        Host.screenshot(screen, shot);
        System.out.println("== Screenshot: " + shot);
    }
}
