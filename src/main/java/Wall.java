/**
 * Extra wall of Level.buildGeometry. It is never read: the only caller passes null.
 */
final class Wall
{
}
