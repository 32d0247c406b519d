// ---------------------------------------------------------------------------
// Fixed-point scaling by 1/sqrt(2)
// ---------------------------------------------------------------------------
public final class DiagonalMath
{
	// Divides a value by sqrt(2) using a fixed-point approximation
	//
	// Accepts: value - int to scale down
	//
	// Returns: value / sqrt(2) approximation
	public static final int divideBySqrt2(int value)
	{
		// 7071/10000 approximates 0.7071, so 1000 gives 707; the product must fit in an int, which
		// limits input to about ±303700.
		return value * 7071 / 10000;
	}
}
