/*
 * The loading screen of GameFlow states 101 and 102: three pictures stacked from the top, the level
 * name wrapped in the top one and its intro text in the bottom one, a ticker scrolling under them
 * and a blinking prompt. GameFlow paints it and writes progress.
 */
public final class LoadingScreen {

	// ticker speed in fixed point with 10 fraction bits per second: 40 pixels a second
	private static final int SPEED = 40960;

	public static Engine topImage;
	public static Engine middleImage;
	public static Engine bottomImage;

	// BitmapFont.wrap results, and the pixel height of each wrapped block
	public static char[][] topLines;
	public static char[][] bottomLines;
	public static int topTextHeight;
	public static int bottomTextHeight;

	public static char[] tickerText;
	// x of the two ticker copies, fixed point with 10 fraction bits
	public static int scrollX;
	public static int scrollX2;
	// distance between the copies: at least a screen, so two copies keep the ticker continuous
	private static int spacing;

	// the prompt text, and the one that replaces it once loading is done
	public static char[] promptText;
	public static char[] readyText;

	// percent, written by GameFlow
	public static int progress;

	public static void setup(int level) {
		BitmapFont font = GameFlow.font;

		topImage = new Engine(Engine.loadBytes(33554833));
		middleImage = new Engine(Engine.loadBytes(33554834));
		bottomImage = new Engine(Engine.loadBytes(33554835));

		// The text is drawn from x = 10 to the right edge.
		topLines = font.wrap(Engine.getString(MenuItem.getItemId(level)), Engine.screenW - 10);
		topTextHeight = topLines[1].length * font.getHeight();
		// The intro text starts with its three-character speaker tag.
		bottomLines = font.wrap(Engine.getString(MenuItem.getItemText(level)).substring(3), Engine.screenW - 10);
		bottomTextHeight = bottomLines[1].length * font.getHeight();

		tickerText = Engine.getString(570360243).toCharArray();
		spacing = Math.max(font.charsWidth(tickerText, 0, tickerText.length) + 20, Engine.screenW) << 10;
		scrollX = GameFlow.viewW;
		scrollX2 = scrollX + spacing;

		promptText = Engine.getString(570360087).toCharArray();
		readyText = Engine.getString(570360114).toCharArray();
		progress = 0;
	}

	public static void scroll(int dt) {
		int step = SPEED * dt / 1000;
		scrollX -= step;
		scrollX2 -= step;
		// A copy that has left the screen on the left goes on behind the other one.
		if (scrollX <= -spacing) {
			scrollX = scrollX2 + spacing;
		}
		if (scrollX2 <= -spacing) {
			scrollX2 = scrollX + spacing;
		}
	}
}
