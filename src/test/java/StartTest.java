import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start: the MIDlet starts in the host, its canvas becomes current and the state machine runs. */
public class StartTest {
    @Test
    public void midletStartsAndReachesTheSoundPrompt() throws Exception {
        Host.start();
        assertTrue(Host.waitMode(33, 10000));
        assertEquals(Host.get("Engine", "canvas"), Host.display().getDisplay().getCurrent());
    }
}
