import javax.microedition.lcdui.Graphics;

public final class Dialog {
    private static final int[] borderColors = new int[]{38655, 32470, 26801, 23708};
    private static Sprite backdrop;
    private static final int borderWidth = 2 + borderColors.length;
    public static BitmapFont font;
    private static Sprite content;
    private static boolean hasContent;
    private static Object[] items;
    public static int[] itemIndices;
    private static int[] values;
    private static int delay;
    public static int mode;
    public static int progress;
    private static int elapsed;
    private static char[] title;
    private static char[] subtitle;
    private static boolean textReady;
    private static int left;
    private static int top;
    private static int width;
    private static int height;
    private static int flags;
    public static boolean ready;
    private static int[] layoutResult = new int[2];
    public static int selectedIndex;
    private static char[][] lineLayout;
    private static int visibleLines;
    private static int totalHeight;
    private static int scrollOffset;
    private static boolean dragging;
    private static int dragStartY;
    private static int repeatTimer;
    public static boolean painted = true;
    private static boolean keepState = true;
    private static final int[] keySequence = new int[]{262144, 16384, 262144, 65536, 65536, 16384, 16384, 65536, 16384};
    private static int sequenceIndex = 0;

    public static void setMode(int mode) {
        ready = false;
        Dialog.mode = mode;
        if (keepState) {
            left = 0;
            top = 0;
            width = Screen.width;
            height = Screen.height;
            flags = 0;
        } else {
            keepState = true;
        }
        backdrop = null;
        content = null;
        items = null;
        lineLayout = null;
        progress = 0;
        setTexts(null, null);
    }

    public static void showList(String[] labels, int mask, String title, String subtitle) {
        setMode(1);
        int length = labels.length;
        int min = Math.min(length, 32);
        int count = 0;
        for (int i = 0; i < min; i++) {
            int bit = MaskTable.masks[i];
            if ((mask & bit) == bit) {
                count++;
            }
        }
        Object[] picked = new Object[count];
        int[] pickedIdx = new int[count];
        int outIndex = 0;
        for (int i = 0; i < min; i++) {
            int bit = MaskTable.masks[i];
            if ((mask & bit) == bit) {
                picked[outIndex] = labels[i];
                pickedIdx[outIndex++] = i;
            }
        }
        Object[] pair;
        items = (Object[]) (pair = new Object[]{picked, pickedIdx})[0];
        itemIndices = (int[]) pair[1];
        selectedIndex = 0;
        initImage();
        setTexts(title, subtitle);
        buildPanel();
    }

    private static void setTexts(String title, String subtitle) {
        textReady = true;
        Dialog.title = null;
        Dialog.subtitle = null;
        if (title != null) Dialog.title = title.toCharArray();
        if (subtitle != null) {
            top += font.lineHeight() + 2;
            Dialog.subtitle = subtitle.toCharArray();
        }
    }

    public static void showMessage(String text, String title) {
        setMode(2);
        items = new String[]{text};
        setTexts(title, null);
        initImage();
        buildPanel();
    }

    public static void showText(String text) {
        setMode(3);
        Dialog.delay = 0;
        setTexts(text, null);
        initImage();
        buildPanel();
    }

    public static void showContent(Sprite content) {
        setMode(4);
        Dialog.content = content;
        hasContent = true;
        delay = 3000;
        buildPanel();
    }

    public static void showNumbered(int[] values, String title, String subtitle) {
        setMode(5);
        String label = Settings.getString(570360153);
        String[] labels = new String[12];
        for (int i = 0; i < 12; i++) {
            labels[i] = new StringBuffer().append(label).append(i + 1).toString();
        }
        items = labels;
        Dialog.values = values;
        setTexts(title, null);
        initImage();
        buildPanel();
    }

    private static void buildPanel() {
        String text = null;
        switch (mode) {
            case 1: {
                StringBuffer buffer = new StringBuffer(200);
                for (int i = 0; i < items.length; i++) {
                    buffer.append('\u000b').append(items[i]).append('\n');
                }
                text = buffer.toString();
                break;
            }
            case 2: {
                text = (String) items[0];
                break;
            }
            case 3: {
                left += 30;
                relayout(width -= 60, height);
                break;
            }
            case 4: {
                relayout(content.getWidth(), content.getHeight());
                break;
            }
            case 5: {
                text = buildNumberedText();
                break;
            }
        }
        if (text != null) layoutText(text);
        ready = true;
    }

    // builds a right-aligned table of labels and values, padded with spaces and '\u0002' fill characters
    private static String buildNumberedText() {
        int spaceW = font.charWidth(' ');
        StringBuffer buffer = new StringBuffer(200);
        String[] numbers = new String[values.length];
        int maxNum = 0;
        for (int n = 0; n < values.length; n++) {
            numbers[n] = String.valueOf(n + 1);
            maxNum = Math.max(maxNum, font.textWidth(numbers[n]));
        }
        int prefixW = maxNum + font.textWidth(". ");
        for (int n = 0; n < values.length; n++) {
            String valueText = String.valueOf(values[n]);
            int padTotal = getTextWidth() - 1 - prefixW - font.textWidth((String) items[n]) - font.textWidth(valueText);
            int padLead = maxNum - font.textWidth(numbers[n]);
            while (--padLead >= 0) buffer.append('\u0002');
            buffer.append(numbers[n]).append(". ").append(items[n]);
            int spaces = padTotal / spaceW;
            int dots = padTotal - spaces * spaceW;
            while (--spaces >= 0) buffer.append(' ');
            while (--dots >= 0) buffer.append('\u0002');
            buffer.append(valueText).append('\n');
        }
        int dashW = font.textWidth("-");
        int rulerW;
        int dashes = (rulerW = getTextWidth() - 1) / dashW;
        int lead = rulerW - dashes * dashW >> 1;
        for (int k = 0; k < lead; k++) buffer.append('\u0002');
        for (int k = 0; k < dashes; k++) buffer.append("-");
        buffer.append('\n');
        String footer = Settings.getString(570360255);
        String totalText = String.valueOf(ScoreRecords.totalScore());
        int footerW = font.textWidth(footer);
        int scoreW = font.textWidth(totalText);
        int spare;
        int gaps = (spare = getTextWidth() - 1 - footerW - scoreW) / spaceW;
        int rest = spare - gaps * spaceW;
        buffer.append(footer);
        for (int k = 0; k < gaps; k++) buffer.append(' ');
        for (int k = 0; k < rest; k++) buffer.append('\u0002');
        buffer.append(totalText).append('\n');
        return buffer.toString();
    }

    private static void layoutText(String text) {
        if (text != null) {
            int length;
            visibleLines = Math.min(length = (lineLayout = font.wrap(text, getTextWidth()))[1].length, getInnerHeight() / font.lineHeight());
            totalHeight = length * font.lineHeight();
            scrollOffset = 0;
            int maxW = 0;
            if ((flags & 64) != 0) {
                for (int col = 0; col < lineLayout[3].length; col++) {
                    maxW = Math.max(lineLayout[3][col], maxW);
                }
            } else maxW = width;
            int rows = visibleLines * font.lineHeight();
            relayout(maxW + 2 * borderWidth + 4, rows + 2 * borderWidth);
        }
    }

    public static void selectItem(int index) {
        if (mode == 1) {
            selectedIndex = (index + items.length) % items.length;
            if (totalHeight > getInnerHeight()) {
                int lineH = font.lineHeight();
                int rem = scrollOffset % lineH;
                int firstLine;
                int lastLine = (firstLine = scrollOffset / lineH + (rem > 0 ? 1 : 0)) + (visibleLines - ((lineH - rem) % lineH > getInnerHeight() % lineH ? 2 : 1));
                if (selectedIndex < firstLine) {
                    scrollOffset = selectedIndex * lineH;
                    return;
                }
                if (selectedIndex > lastLine) scrollOffset = (selectedIndex + 1) * lineH - getInnerHeight();
            }
        }
    }

    public static void update(int key) {
        if (!ready) return;
        switch (GameLoop.state) {
            case 26: {
                // a tap in the top-left corner or the key sequence clears input and plays a sound
                if (Screen.active && !Screen.flags[2]) {
                    if (PointerInput.pressed && PointerInput.x < 10 && PointerInput.y < 10) {
                        Canvas.clearInput();
                        Sfx.play(184549776, false);
                    }
                    if (Input.keys != 0) {
                        if (Input.isHeld(keySequence[sequenceIndex])) {
                            if (++sequenceIndex >= keySequence.length) {
                                sequenceIndex = 0;
                                Canvas.clearInput();
                                Sfx.play(184549776, false);
                            }
                            break;
                        }
                        sequenceIndex = Input.isHeld(keySequence[0]) ? 1 : 0;
                    }
                }
                break;
            }
        }
        elapsed += key;
        int anyInput = Input.keys == 0 && !PointerInput.held ? 0 : 1;
        boolean up = Input.isHeld(256);
        boolean down = Input.isHeld(128);
        if (Input.wasPressed(384)) {
            if (!up && !down) {
                if ((repeatTimer -= key) <= 0) {
                    if (Input.wasPressed(256)) up = true;
                    else if (Input.wasPressed(128)) down = true;
                    repeatTimer = 150;
                }
            } else repeatTimer = 500;
        }
        int boxLeft = left;
        int boxWidth = width;
        int boxTop = top;
        int boxHeight = height;
        int contentTop = boxTop + borderWidth;
        int contentH = boxHeight - (borderWidth << 1);
        int contentLeft = boxLeft + borderWidth;
        int contentW = boxWidth - (borderWidth << 1);
        switch (mode) {
            case 1: {
                if (up) {
                    selectItem(selectedIndex - 1);
                    return;
                }
                if (down) {
                    selectItem(selectedIndex + 1);
                    return;
                }
                if ((PointerInput.pressed || PointerInput.held) && !dragging) {
                    int lh = font.lineHeight();
                    int rem = scrollOffset % lh;
                    int firstLine;
                    int lastLine = (firstLine = scrollOffset / lh + (rem > 0 ? 1 : 0)) + (visibleLines - ((lh - rem) % lh > getInnerHeight() % lh ? 2 : 1));
                    if (totalHeight > contentH) {
                        contentW >>= 1;
                        contentLeft += contentW >> 1;
                    }
                    if (PointerInput.pressed) {
                        int lineY = contentTop + (lh - rem) % lh;
                        for (int line = firstLine; line <= lastLine; line++) {
                            if (PointerInput.x >= contentLeft && PointerInput.x < contentLeft + contentW && PointerInput.y >= lineY && PointerInput.y < lineY + lh) {
                                selectItem(line);
                                return;
                            }
                            lineY += lh;
                        }
                    }
                    if (PointerInput.held && selectedIndex >= firstLine && selectedIndex <= lastLine) {
                        int selY = contentTop + selectedIndex * lh - scrollOffset;
                        if (PointerInput.x >= contentLeft && PointerInput.x < contentLeft + contentW && PointerInput.y >= selY && PointerInput.y < selY + lh) {
                            Input.consume(16777216);
                            return;
                        }
                    }
                }
                int newLeft = Dialog.left;
                int newWidth = Dialog.width;
                int newTop = Dialog.top;
                int newHeight = Dialog.height;
                contentTop = newTop + borderWidth;
                contentH = newHeight - (borderWidth << 1);
                contentLeft = newLeft + borderWidth;
                contentW = newWidth - (borderWidth << 1);
            }
            case 2:
            case 5: {
                break;
            }
            case 4: {
                if (!Tutorial.isDone()) {
                    Tutorial.start(0, delay);
                    return;
                }
                if (Tutorial.check(0, key) || anyInput != 0) mode = 6;
                return;
            }
            default:
                return;
        }
        if (totalHeight <= contentH) return;
        int lh = font.lineHeight();
        if (PointerInput.pressed) {
            if (PointerInput.x >= contentLeft && PointerInput.x < contentLeft + contentW && PointerInput.y >= contentTop && PointerInput.y < contentTop + contentH) {
                dragging = true;
                dragStartY = PointerInput.y;
            }
        } else if (dragging) {
            if (PointerInput.dragged) {
                if ((lh = dragStartY - PointerInput.y) > 0) down = true;
                else if (lh < 0) {
                    lh = -lh;
                    up = true;
                }
                dragStartY = PointerInput.y;
            } else dragging = false;
        }
        if (up) {
            scrollOffset = Math.max(0, scrollOffset - lh);
            return;
        }
        if (down) scrollOffset = Math.min(totalHeight - getInnerHeight(), scrollOffset + lh);
    }

    public static void paint(Graphics graphics) {
        if (!ready) return;
        if (!painted) {
            RandomUtil.sleep(85L);
            return;
        }
        int boxLeft = left;
        int boxTop = top;
        int boxWidth = width;
        int boxHeight = height;
        if (mode != 3) Backdrop.paint(graphics, 0);
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 5: {
                backdrop.paint(graphics, 0, 0);
                break;
            }
        }
        int w = boxWidth;
        int y = boxTop;
        int x = boxLeft;
        if ((title != null || subtitle != null) && textReady) {
            int lineGap = font.lineHeight() + 2;
            int textX = x + (w >> 1);
            if (subtitle != null) {
                y -= lineGap;
                font.drawText(graphics, subtitle, textX, y, 17);
            }
            if (title != null) font.drawText(graphics, title, textX, y - lineGap, 17);
        }
        if (mode != 4 && mode != 3) {
            int hgt = boxHeight;
            int wid = boxWidth;
            int top0 = boxTop;
            int left0 = boxLeft;
            for (int k = borderColors.length - 1; k >= 0; k--) {
                graphics.setColor(borderColors[k]);
                graphics.drawRect(left0 + k, top0 + k, wid - 1 - (k << 1), hgt - 1 - (k << 1));
            }
            boxTop += borderWidth;
            boxHeight -= borderWidth << 1;
            boxLeft += borderWidth;
            boxWidth -= borderWidth << 1;
        }
        int contentY = boxTop;
        switch (mode) {
            case 1: {
                graphics.setClip(boxLeft, boxTop, boxWidth, boxHeight);
                int itemY = contentY + selectedIndex * font.lineHeight() - scrollOffset;
                int markH = boxHeight;
                int markW = boxWidth;
                int markTop = itemY;
                int markLeft = boxLeft;
                if (totalHeight > markH) markW -= 4;
                int lh = font.lineHeight();
                graphics.setColor(402857);
                graphics.fillRoundRect(markLeft, markTop, markW, lh, 8, 8);
                graphics.setClip(0, 0, Screen.width, Screen.height);
            }
            case 2:
            case 5: {
                int clipH = boxHeight;
                int clipW = boxWidth;
                int y2 = contentY;
                int x2 = boxLeft;
                if (lineLayout != null) {
                    if (totalHeight > clipH) {
                        int max = Math.max(10, (clipH << 10) / totalHeight * clipH >> 10);
                        graphics.fillRect(x2 + clipW - 4 + 1, y2 + ((scrollOffset << 10) / (totalHeight - clipH) * (clipH - max) >> 10), 3, max);
                    }
                    int lh = font.lineHeight();
                    int rem = scrollOffset % lh;
                    int lineY = y2 - rem;
                    int firstLine;
                    int endLine = (firstLine = scrollOffset / lh) + visibleLines;
                    if (rem > 0) endLine++;
                    if (lineLayout[1].length > visibleLines && (lh - rem) % lh < clipH % lh) endLine++;
                    for (int line = firstLine; line < endLine; line++) {
                        int visible = 1;
                        int anchor = 20;
                        int off = 0;
                        int lineX = x2;
                        char[] text = lineLayout[0];
                        char[] starts = lineLayout[1];
                        char[] lens = lineLayout[2];
                        // leading control characters: blink, center, right-align
                        while (true) {
                            int stop = 0;
                            switch (text[starts[line] + off]) {
                                case '\u0003': {
                                    visible = elapsed % 500 < 250 ? 1 : 0;
                                    break;
                                }
                                case '\u000b': {
                                    anchor = 17;
                                    lineX = x2 + (clipW >> 1) - (clipW % 2 << 1);
                                    break;
                                }
                                case '\f': {
                                    anchor = 24;
                                    lineX += getTextWidth();
                                    break;
                                }
                                default: {
                                    stop = 1;
                                    break;
                                }
                            }
                            if (stop != 0) break;
                            off++;
                        }
                        if (visible != 0) font.drawChars(graphics, text, starts[line] + off, lens[line] - off, lineX, lineY, x2, y2, clipW, clipH, anchor);
                        lineY += lh;
                    }
                }
                break;
            }
            case 3: {
                graphics.setColor(0);
                graphics.fillRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);
                graphics.setColor(15906560);
                graphics.drawRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);
                graphics.fillRect(boxLeft + 2, boxTop + 2, (boxWidth - 4) * progress / 100, boxHeight - 4);
                painted = true;
                return;
            }
            case 4: {
                Backdrop.paint(graphics, hasContent ? 16777215 : 0);
                content.paint(graphics, boxLeft, boxTop);
            }
        }
    }

    private static int getTextWidth() {
        return width - 2 * borderWidth - 4;
    }

    private static int getInnerHeight() {
        return height - 2 * borderWidth;
    }

    public static void setBounds(int left, int top, int width, int height, int flags) {
        ready = false;
        Dialog.left = left;
        Dialog.top = top;
        Dialog.width = width;
        Dialog.height = height;
        Dialog.flags = flags;
        if ((flags & 256) != 0 && (Dialog.flags & 512) != 0) {
            Dialog.left = 30;
            Dialog.width = Screen.width - 60;
            Dialog.top = 110 + font.lineHeight();
            Dialog.height = Screen.height - 30 - Dialog.top;
            keepState = false;
            return;
        }
        computeAxis(Dialog.left, Dialog.width, Screen.width, (Dialog.flags & 16) != 0, (Dialog.flags & 2) != 0, (Dialog.flags & 256) != 0, (Dialog.flags & 64) != 0);
        Dialog.left = layoutResult[0];
        Dialog.width = layoutResult[1];
        computeAxis(Dialog.top, Dialog.height, Screen.height, (Dialog.flags & 32) != 0, (Dialog.flags & 8) != 0, (Dialog.flags & 512) != 0, (Dialog.flags & 128) != 0);
        Dialog.top = layoutResult[0];
        Dialog.height = layoutResult[1];
        keepState = false;
    }

    private static void relayout(int screenWidth, int screenHeight) {
        computeAxisBasic(left, width, screenWidth, (flags & 16) != 0, (flags & 2) != 0, (flags & 64) != 0);
        left = layoutResult[0];
        width = layoutResult[1];
        computeAxisBasic(top, height, screenHeight, (flags & 32) != 0, (flags & 8) != 0, (flags & 128) != 0);
        top = layoutResult[0];
        height = layoutResult[1];
        flags = 0;
    }

    // resolves position and size along one axis into layoutResult
    private static void computeAxis(int pos, int size, int container, boolean center, boolean end, boolean stretch, boolean fill) {
        if (stretch || fill) {
            if (center) size = container;
            else if (end) size = pos;
            else size = container - pos;
        }
        if (center) pos -= size >> 1;
        else if (end) pos -= size;
        layoutResult[0] = pos;
        layoutResult[1] = size;
    }

    private static void computeAxisBasic(int pos, int size, int container, boolean center, boolean end, boolean stretch) {
        if (stretch) {
            if (center) pos += size - container >> 1;
            else if (end) pos += size - container;
            size = container;
        }
        layoutResult[0] = pos;
        layoutResult[1] = size;
    }

    private static final void initImage() {
        backdrop = new Sprite(Strings.get(33554754));
    }
}
