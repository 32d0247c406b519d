import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    private int ascent;
    private int height;
    private int leading;
    private Engine sheet;
    private int glyphCount;
    private int[] codes;
    private int[] indexMap;
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphW;
    private byte[] glyphH;
    private byte[] offsetX;
    private byte[] offsetY;
    private byte[] advance;
    private byte[] extraFirst;
    private byte[] extraWidth;

    static {
        // Accented character table; the result is not kept.
        "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
                .toCharArray();
    }

    public BitmapFont(long l) {
        load((int)(l >>> 32), (int)l);
    }

    private void load(int sheetId, int dataId) {
        try {
            sheet = new Engine(Engine.loadBytes(sheetId));
            DataInputStream stream;
            (stream = new DataInputStream(Engine.openStream(dataId))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            ascent = stream.readUnsignedByte();
            height = stream.readUnsignedByte();
            leading = stream.readByte();
            stream.readByte();
            final int mainCount = stream.readUnsignedShort();
            final int extraCount = stream.readUnsignedShort();
            glyphCount = mainCount + extraCount;
            codes = new int[glyphCount];
            indexMap = new int[glyphCount];
            glyphX = new short[mainCount];
            glyphY = new short[mainCount];
            glyphW = new byte[mainCount];
            glyphH = new byte[mainCount];
            offsetX = new byte[mainCount];
            offsetY = new byte[mainCount];
            advance = new byte[mainCount];
            extraFirst = new byte[extraCount];
            extraWidth = new byte[extraCount];
            final char[] mainChars = stream.readUTF().toCharArray();
            for (int i = 0; i < mainCount; ++i) {
                glyphX[i] = stream.readShort();
                glyphY[i] = stream.readShort();
                glyphW[i] = stream.readByte();
                glyphH[i] = stream.readByte();
                offsetX[i] = stream.readByte();
                offsetY[i] = stream.readByte();
                advance[i] = stream.readByte();
                stream.readByte();
            }
            final char[] extraChars = stream.readUTF().toCharArray();
            for (int i = 0; i < extraCount; ++i) {
                extraFirst[i] = stream.readByte();
                extraWidth[i] = stream.readByte();
            }
            stream.close();
            // Merge both sorted character lists; positive entries index glyphs, negative ones extra widths.
            int idx = 0;
            int ci = 0;
            int ei = 0;
            while (idx < glyphCount) {
                if (ei != extraCount && (ci >= mainCount || mainChars[ci] >= extraChars[ei])) {
                    indexMap[idx] = -ei - 1;
                    codes[idx++] = extraChars[ei++];
                } else {
                    indexMap[idx] = ci + 1;
                    codes[idx++] = mainChars[ci++];
                }
            }
        } catch (Exception e) {}
    }

    private int indexOf(char c) {
        final int found;
        if ((found = Engine.indexOfSorted(codes, c, -1, glyphCount - 1)) >= 0) {
            return indexMap[found];
        }
        return 0;
    }

    public final int getHeight() {
        return height;
    }

    public final int stringWidth(String s) {
        final int length = s.length();
        int width = 0;
        if (s != null) {
            for (int i = 0; i < length; ++i) {
                width += charWidth(s.charAt(i));
            }
        }
        return width;
    }

    public final int charWidth(char c) {
        if (c == '\u0001') {
            return 0;
        }
        if (c == '\u0002') {
            return 1;
        }
        int width = 0;
        final int index;
        if ((index = indexOf(c)) > 0) {
            width = advance[index - 1] + leading;
        } else if (index < 0) {
            width = extraWidth[-1 - index];
        }
        return width;
    }

    public final int charsWidth(final char[] chars, final int offset, final int count) {
        int i = offset;
        int width = 0;
        final int end = i + count;
        while (i < end) {
            width += charWidth(chars[i]);
            ++i;
        }
        return width;
    }

    public final void drawString(Graphics graphics, String s, int x, int y) {
        drawClipped(graphics, s.toCharArray(), 0, s.length(), x, y, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void drawChars(Graphics graphics, char[] chars, int x, int y, int flags) {
        drawClipped(graphics, chars, 0, chars.length, x, y, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), flags);
    }

    public final void drawClipped(Graphics graphics, char[] chars, int offset, int count, int x, int y, int clipX, int clipY, int clipW, int clipH, int flags) {
        Engine.pushClip(graphics);
        try {
            final int charsWidth = charsWidth(chars, offset, count);
            if ((flags & Graphics.HCENTER) != 0x0) {
                x -= charsWidth >> 1;
            } else if ((flags & Graphics.RIGHT) != 0x0) {
                x -= charsWidth;
            }
            if ((flags & Graphics.BOTTOM) != 0x0) {
                y -= height;
            } else if ((flags & Graphics.BASELINE) != 0x0) {
                y -= ascent;
            } else if ((flags & Graphics.VCENTER) > 0) {
                y -= height >> 1;
            }
            final int end = offset + count;
            for (int i = offset; i < end; ++i) {
                if (chars[i] != '\u0001') {
                    if (chars[i] == '\u0002') {
                        ++x;
                    } else {
                        final int index;
                        if ((index = indexOf(chars[i])) > 0) {
                            final int glyph = index - 1;
                            final byte w = glyphW[glyph];
                            final byte h = glyphH[glyph];
                            final byte ox = offsetX[glyph];
                            final byte oy = offsetY[glyph];
                            final byte adv = advance[glyph];
                            final int gx = x + ox;
                            final int gy = y + oy;
                            final int visibleX = Math.max(gx, clipX);
                            final int visibleY = Math.max(gy, clipY);
                            final int visibleW = ((clipW < 0) ? (gx + w) : Math.min(gx + w, clipX + clipW)) - visibleX;
                            final int visibleH = ((clipH < 0) ? (gy + h) : Math.min(gy + h, clipY + clipH)) - visibleY;
                            if (visibleW > 0 && visibleH > 0) {
                                graphics.setClip(visibleX, visibleY, visibleW, visibleH);
                                sheet.draw(graphics, gx - glyphX[glyph], gy - glyphY[glyph]);
                            }
                            x += adv + leading;
                        } else if (index < 0) {
                            x += extraWidth[-1 - index];
                        }
                    }
                }
            }
        } catch (Exception e) {}
        Engine.popClip(graphics);
    }

    // Returns the text, then line starts, line lengths and line widths, each packed as chars.
    public final char[][] wrap(String s, final int maxWidth) {
        int pos = 0;
        int lineWidth = 0;
        int start = 0;
        int breakPos = 0;
        final int length = s.length();
        final StringBuffer starts = new StringBuffer(200);
        final StringBuffer lengths = new StringBuffer(200);
        final StringBuffer widths = new StringBuffer(200);
        final char[] charArray = s.toCharArray();
        while (pos < length) {
            final char ch;
            switch (ch = charArray[pos]) {
                case '\u0003':
                case '\u000b':
                case '\f':
                    if (lineWidth == 0) {
                        ++pos;
                        continue;
                    }
                case ' ':
                    breakPos = pos;
                    break;
                case '\n':
                    {
                        starts.append((char)start);
                        lengths.append((char)(pos - start));
                        widths.append((char)lineWidth);
                        lineWidth = 0;
                        ++pos;
                        breakPos = pos;
                        start = pos;
                        continue;
                    }
            }
            final int prevWidth = lineWidth;
            if ((lineWidth += charWidth(ch)) >= maxWidth) {
                starts.append((char)start);
                widths.append((char)prevWidth);
                if (start == breakPos) {
                    lengths.append((char)(pos - start));
                    breakPos = pos;
                    lineWidth = charWidth(ch);
                } else {
                    lengths.append((char)(breakPos - start));
                    if (charArray[breakPos] == ' ') {
                        ++breakPos;
                    }
                    lineWidth = charsWidth(charArray, breakPos, pos + 1 - breakPos);
                }
                start = breakPos;
            }
            ++pos;
        }
        if (length - start > 0) {
            starts.append((char)start);
            lengths.append((char)(length - start));
            widths.append((char)charsWidth(charArray, start, length - start));
        }
        return new char[][] { charArray, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray() };
    }

}
