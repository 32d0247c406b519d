/*
 * Keeps the best score for each of 12 levels plus a version number, and reads and writes them to a
 * data stream in one fixed order: the version, then the 12 scores.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// ---------------------------------------------------------------------------
// High score tracking
//
// Stores best scores for all 12 levels and persists to storage.
// ---------------------------------------------------------------------------
public final class ScoreRecords
{
	//-- Score Data --

	// Best score per level
	public static int[] scores;

	private static int version;

	// -- Static initialization --

	static
	{
		scores = new int[12];
		version = 0;
	}

	// -- Persistence --

	public static void load(DataInputStream in) throws IOException
	{
		// Must match the layout save writes; a short stream throws IOException, possibly after
		// some scores were already overwritten.
		version = in.readInt();

		for (int i = 0; i < 12; i++)
		{
			scores[i] = in.readInt();
		}
	}

	public static void save(DataOutputStream out) throws IOException
	{
		out.writeInt(version);

		for (int i = 0; i < 12; i++)
		{
			out.writeInt(scores[i]);
		}
	}

	// -- Record management --

	// Reset all records to zero
	public static void clearScores()
	{
		for (int i = 0; i < 12; i++)
		{
			scores[i] = 0;
		}
	}

	// Store a new score if it beats the current record for the level
	public static void recordScore(int level, int score)
	{
		// Only a strictly higher score replaces the record, and levels 12 and above are ignored,
		// but Engine.saveProgress runs either way.
		if (level < 12 && scores[level] < score)
		{
			scores[level] = score;
		}

		Engine.saveProgress();
	}

	// Get cumulative score across all levels
	public static final int totalScore()
	{
		int total = 0;

		for (int i = 0; i < 12; i++)
		{
			total += scores[i];
		}

		return total;
	}
}
