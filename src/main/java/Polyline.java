/**
 * A path of a level, read by Level.loadObjects. The points sit at cell centres, in 22.10 fixed
 * point. Only Platform rides them.
 */
final class Polyline
{
	public int[] xs;
	public int[] ys;
}
