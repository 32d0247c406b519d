/**
 * Obstacle list of Event.updateBounds. It is only passed on: every caller passes null.
 */
final class Obstacle
{
}
