/**
 * Holds one scripted action's state, value and bounds; applyAction queues value as engine input
 * only in state 0 with dt zero.
 */
public final class ActionSlot {
    int state = -1;
    int value, minX, minY, maxX, maxY;
    boolean enabled = false;

    public static void applyAction (ActionSlot script, int dt) {
        switch (script.state) {
        case 0:
            if (dt == 0) Engine.addInput (script.value);
            break;
        }
    }
    ActionSlot () {}
}
