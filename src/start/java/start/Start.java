package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (see README): the backend replacement on 127.0.0.1, then the app under Robolectric from its
 * launcher activity, printing the screen after the start and after each user step. Steps come from the system
 * property "steps", separated by ";": tap:ID-or-text, type:ID=text, back, wait:SECONDS. Without it, the start
 * waits out the splash and leaves the first-run guide for MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        backend.Backend.shared();
        Host host = new Host(System.out).launch();
        System.out.println(host.screen());
        String steps = System.getProperty("steps", "wait:3;tap:立即体验");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println(">> " + step.trim());
            host.step(step.trim());
            System.out.println(host.screen());
        }
    }
}
