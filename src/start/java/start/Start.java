package start;

import android.net.Uri;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start (see README): the backend replacement on 127.0.0.1, then the app under Robolectric on a
 * phone-sized screen, from its launcher activity or from the link in the system property "link", printing the
 * screen after the start and after each user step. Steps come from the system property "steps", separated by ";"
 * (see Host.step). Without it, the start waits out the splash and leaves the first-run guide for MainActivity.
 * The property "publish" (a version, e.g. 9.9, with "forced" true or not) puts a newer app on the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

    @Test
    public void run() {
        Backend backend = Backend.shared();
        backend.printRedeemCodes();
        if (System.getProperty("publish") != null) {
            backend.publishVersion(System.getProperty("publish"), "新版本，修复已知问题", Boolean.getBoolean("forced"));
        }
        Host host = new Host(System.out);
        String link = System.getProperty("link");
        if (link != null) {
            host.launch(Uri.parse(link));
        } else {
            host.launch();
        }
        System.out.println(host.screen());
        String steps = System.getProperty("steps", link != null ? "" : "wait:3;tap:立即体验");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println(">> " + step.trim());
            host.step(step.trim());
            System.out.println(host.screen());
        }
    }
}
