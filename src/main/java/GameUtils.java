/*
 * Static helpers shared by the game: fixed-point sine and cosine from a quarter-circle table,
 * integer clamping, wrapping and random ranges, rectangle tests, word-wrapping by font width,
 * small short-array utilities, a time stamp, MIDI music through one shared Player, SMS billing
 * dispatch and text lookup by id. The music methods share player, currentMusicId and loopMusic:
 * playMusic decides whether to load, restart or only remember a track, loadMidi fills player from
 * /s.bin, and stopMusic releases it. Billing reads channelId, userId, appId, productCode and
 * subCode. loadChannelId replaces the default channel set in the static block, so it should run
 * before a payment is sent. sendCodedSms keeps its rotation in sendIndex and failCount between
 * calls.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * All members shown are static, so every caller shares one copy of this state.
 */
public class GameUtils {

    public static boolean soundEnabledFlag;
    /**
     * Starts at 0; no method shown reads or changes it.
     */
    public static int volumeLevel = 0;
    // sin * 256 for a quarter circle; a full circle is 72 steps of 5 degrees
    public static final int[] sineTable = {
        0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221,
        232, 240, 247, 252, 255, 256
    };
    /**
     * Seeded from the clock in the static block, so the sequence differs between runs; shared by
     * randomRange and randomBelow.
     */
    private static Random random;
    public static boolean musicEnabled;
    /**
     * -1 means no track is requested; stopMusic returns early while it holds -1.
     */
    public static int currentMusicId;
    /**
     * Remembered with the id so a deferred request keeps its loop setting.
     */
    public static boolean loopMusic;
    /**
     * Shared by loadMidi, playMusic and stopMusic; null whenever no track is loaded.
     */
    public static Player player;
    /**
     * Has 14 entries, one per feature index; sendPayment passes tidList[index] to most billing
     * routes, and indexOf can map a value back to its slot.
     */
    public static final int[] tidList = {
        10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 25, 28, 29, 31
    };
    /**
     * Also 14 entries, parallel to tidList; only the payByMidlet route of sendPayment reads it.
     */
    public static final int[] typeCodes = {
        13, 6, 2, 8, 11, 12, 17, 10, 10, 3, 9, 1, 1, 10
    };
    public static String message;
    /**
     * Has 14 entries, the same count as tidList, so one feature index can address this array,
     * featureDescriptions and resultMessages alike.
     */
    public static final String[] featureNames = {
        "\u5F00\u542F\u591A\u500D\u7ECF\u9A8C:",
        "\u91D1\u94B1\u4E0D\u8DB3?",
        "\u590D\u6D3B\u961F\u53CB\uFF1F",
        "\u60F3\u8BA9\u6BD5\u65B9\u52A0\u5165\u961F\u4F0D\u5417\uFF1F",
        "\u6253\u5F00\u7B49\u7EA7\u4E0A\u9650:",
        "\u89E3\u9664\u52AA\u6C14\u9650\u5236:",
        "\u60F3\u8981\u5F00\u901A\u5267\u60C5\u5956\u52B1\u5417\uFF1F",
        "\u5B66\u4E60\u5927\u98CE\u6728\u9E22:",
        "\u5B66\u4E60\u5999\u624B\u7A7A\u7A7A:",
        "\u8D2D\u4E70\u6253\u6298\u5361:",
        "\u5F00\u542F\u5373\u65F6\u5B58\u6863:",
        "\u5267\u60C5\u5F00\u542F\uFF1A",
        "\u5341\u4E09\u5DF2\u6B7B\uFF1A",
        "\u53D1\u52A8\u4E0A\u53E4\u795E\u529B\uFF1A"
    };
    /**
     * Parallel to featureNames, 14 entries.
     */
    public static final String[] featureDescriptions = {
        "\u7EC3\u7EA7\u7ECF\u9A8C\u6C38\u4E45\u52A0\u500D\uFF0C\u9644\u90011000\u94F6",
        "\u83B7\u8D605000\u94F6\uFF0C\u518D\u90013000\u94F6\uFF0C",
        "\u590D\u6D3B\u5168\u90E8\u961F\u53CB\uFF0C\u9644\u90011000\u94F6\uFF0C",
        "\u4E3A\u6BD5\u65B9\u89E3\u9664\u9501\u5FC3\u4E4B\u9635\u4F7F\u4E4B\u52A0\u5165\u6218\u6597\uFF0C",
        "\u89D2\u8272\u7B49\u7EA7\u8FBE\u5230\u4E0A\u9650\uFF0C\u6253\u5F00\u89D2\u8272\u7684\u7EA7\u522B\u9650\u5236\uFF0C\u9644\u90011000\u94F6",
        "\u89E3\u9664\u6012\u6C14\u9650\u5236\uFF0C",
        "\u5F00\u901A\u6240\u6709\u5267\u60C5\u5956\u52B1\uFF0C",
        "\u6C38\u4E45\u4E60\u5F97\u5927\u98CE\u6728\u9E22\uFF0C\u9644\u90011000\u94F6\uFF0C",
        "\u6C38\u4E45\u4E60\u5F97\u5999\u624B\u7A7A\u7A7A\uFF0C\u9644\u90011000\u94F6\uFF0C",
        "\u8D2D\u4E70\u6253\u6298\u5361\u4EAB\u53D7\u4E94\u6298\u4F18\u60E0\uFF0C",
        "\u6C38\u4E45\u5F00\u542F\u5373\u65F6\u5B58\u6863\u529F\u80FD\uFF0C",
        "\u795E\u4E50\u5B64\u82E6\u65E0\u4F9D\uFF0C\u9080\u8BF7\u5979\u4E00\u8D77\u8FFD\u6C42\u68A6\u60F3\uFF1F",
        "\u662F\u5426\u4F7F\u7528\u5185\u4E39\u6551\u6CBB\u5341\u4E09\uFF0C",
        "\u662F\u5426\u4F7F\u7528\u201C\u4E0A\u53E4\u795E\u529B\uFF0C\u7834\u706D\u6606\u4ED1\uFF01\u201D\u79D2\u6740\u6240\u6709\u654C\u4EBA\uFF0C\u4EC5\u9650\u672C\u6B21\uFF0C\u63A8\u8350\u4EC5\u5BF9\u5F3A\u529B\u602A\u4F7F\u7528\u3002\u9644\u8D601000\u94F6\u3002"
    };
    /**
     * Element 1 is built once while the class initialises, so it holds the value of
     * Battle.bonusSilver at that moment; later changes to that field do not show in it. Element 12
     * is empty.
     */
    public static final String[] resultMessages = {
        "\u83B7\u53D6\u591A\u500D\u7ECF\u9A8C\u6210\u529F\uFF0C\u8BE5\u529F\u80FD\u5DF2\u50A8\u5B58",
        (new StringBuffer()).append("\u60A8\u83B7\u5F97\u4E86").append(Battle.bonusSilver).append("\u4E24|\u8BF7\u60A8\u6CE8\u610F\u5373\u65F6\u5B58\u6863").toString(),
        "\u961F\u53CB\u5168\u90E8\u590D\u6D3B",
        "\u6210\u529F\u89E3\u9664\u9501\u5FC3\u4E4B\u9635\uFF0C\u6BD5\u65B9\u968F\u65F6\u53EF\u4EE5\u52A0\u5165\u6218\u6597",
        "\u7B49\u7EA7\u9650\u5236\u5DF2\u7ECF\u89E3\u9664",
        "\u6012\u6C14\u9650\u5236\u5DF2\u7ECF\u89E3\u9664",
        "\u6240\u6709\u5267\u60C5\u5956\u52B1\u5DF2\u7ECF\u5F00\u901A",
        "\u5B66\u4F1A\u4E86\u5927\u98CE\u6728\u9E22\u3002\u8BE5\u529F\u80FD\u5DF2\u50A8\u5B58\uFF0C\u91CD\u65B0\u6E38\u620F\u65F6\u65E0\u9700\u518D\u6B21\u8D2D\u4E70",
        "\u5B66\u4F1A\u4E86\u5999\u624B\u7A7A\u7A7A\u3002\u8BE5\u529F\u80FD\u5DF2\u50A8\u5B58\uFF0C\u91CD\u65B0\u6E38\u620F\u65F6\u65E0\u9700\u518D\u6B21\u8D2D\u4E70",
        "\u4ECA\u540E\u8D2D\u7269\u5C06\u4EAB\u53D7\u4E94\u6298\u4F18\u60E0\u3002",
        "\u5373\u65F6\u5B58\u6863\u529F\u80FD\u5DF2\u7ECF\u5F00\u542F\uFF0C\u8BE5\u529F\u80FD\u5DF2\u50A8\u5B58\uFF0C\u91CD\u65B0\u6E38\u620F\u65F6\u65E0\u9700\u518D\u6B21\u8D2D\u4E70",
        "\u795E\u4E50\u60A0\u7136\u4E00\u7B11\uFF01",
        "",
        "\u201C\u4E0A\u53E4\u795E\u529B\uFF0C\u7834\u706D\u6606\u4ED1\uFF01\u201D"
    };
    public static String userId;
    public static String channelId;
    public static String serviceKey;
    /**
     * appId, productCode and subCode start from the static block and are passed unchanged to the
     * billing calls in sendPayment.
     */
    public static int appId;
    public static int productCode;
    public static int subCode;
    public static int sendCount;
    /**
     * Two entries, paired by position with codeSuffixes; sendCodedSms picks the pair at sendIndex.
     */
    private static final String[] codePrefixes = {
        "YOUR_SMS_PREFIX_1", "YOUR_SMS_PREFIX_2"
    };
    private static final String[] codeSuffixes = {
        "YOUR_SMS_NUMBER_1", "YOUR_SMS_NUMBER_2"
    };
    /**
     * Stays in 0..1 because sendCodedSms reduces it modulo codePrefixes.length after each send.
     */
    public static int sendIndex;
    /**
     * Counts the sends made while sendIndex was 1; once it passes 4 the rotation stays on entry 0.
     */
    public static int failCount;
    public static boolean useUcWap;

    public GameUtils() {
    }

    /**
     * For example, four bytes of 0xff give 4294967295 rather than -1, because the result is
     * returned as a long.
     */
    public static long packBytes(byte b0, byte b1, byte b2, byte b3) {
        // Joins four bytes big-endian into an unsigned 32-bit value. Masking with 0xff stops sign
        // extension, and the top byte is shifted as a long so b0 >= 0x80 stays positive.
        return ((long)(b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }

    /**
     * Delegates to the two-argument overload, which loads the image by path through
     * Battle.createImage.
     */
    public static Image loadImage(String path, int index, byte data[]) {
        return loadImage(0, path);
    }

    public static Image loadImage(int index, String path) {
        return Battle.createImage(path);
    }

    /**
     * The angle is in 5-degree steps, so 72 steps make a full circle and the result is sine scaled
     * by 256. Each quadrant mirrors or negates the 19-entry table, e.g. step 40 gives
     * -sineTable[4] = -87. A negative angle is brought into 0..71 first.
     */
    public static int getSine(int angle) {
        // Brings any angle into 0..71. For example, -5 gives -5 % 72 = -5, then 67 after adding
        // 72, and 67 % 72 = 67. Step 67 falls in the last quadrant, so the result is -sineTable[5]
        // = -108.
        int step = (angle % 72 + 72) % 72;
        if(step <= 18)
            return sineTable[step];
        if(step <= 36)
            return sineTable[36 - step];
        if(step <= 54)
            return -sineTable[step - 36];
        else
            return -sineTable[72 - step];
    }

    public static int getCosine(int angle) {
        // Cosine leads sine by a quarter turn, which is 18 steps of 5 degrees. So getCosine(0)
        // returns getSine(18) = 256.
        return getSine(angle + 18);
    }

    public static int clamp(int value, int min, int max) {
        // Bounds given in either order are swapped first, so clamp(9, 5, 2) uses the range 2..5
        // and returns 5.
        if(min > max) {
            int tmp = max;
            max = min;
            min = tmp;
        }
        if(value > max)
            return max;
        if(value < min)
            return min;
        else
            return value;
    }

    /**
     * Shifts the value by one whole span, max - min + 1. That is enough for a value one step
     * outside the range, which is what the moveSelection methods produce. For example, wrap(-1, 0,
     * 4) gives 4 and wrap(5, 0, 4) gives 0.
     */
    private static int wrap(int value, int min, int max) {
        if(min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        if(value > max)
            return value - (max - min + 1);
        if(value < min)
            return value + (max - min + 1);
        else
            return value;
    }

    public static int randomRange(int min, int max) {
        if(max < min) {
            int tmp = max;
            max = min;
            min = tmp;
        }
        // The sign bit is masked off, so every draw is 0 or more. Range size is max - min + 1,
        // e.g. randomRange(3, 5) gives 3, 4 or 5.
        return (random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
    }

    /**
     * Gives a value from 0 to max inclusive, e.g. randomBelow(2) gives 0, 1 or 2.
     */
    public static int randomBelow(int max) {
        return (random.nextInt() & 0x7fffffff) % (max + 1);
    }

    public static boolean isInRect(int x, int y, int left, int top, int right, int bottom) {
        // Edges are inclusive, so a point on the right or bottom edge counts as inside.
        return x <= right && x >= left && y <= bottom && y >= top;
    }

    public static boolean isOverlapping(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Inclusive on all sides, so rectangles that only share an edge count as overlapping.
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }

    // Splits text at the separator, at newlines, or where a line reaches maxWidth pixels (0 = no limit)
    public static String[] splitText(String text, char separator, int maxWidth) {
        if(text == null)
            return null;
        int lineStart = 0;
        int width = 0;
        int lineCount = 1;
        String str = text;
        // First pass only counts lines, so the array can be sized. The width test runs before the
        // current character is added, so a line closes once it has reached maxWidth. With 6-pixel
        // characters and maxWidth 10, the third character starts a new line. Widths come from
        // GameCanvas.smallFont, which must be set before this is called.
        for(int pos = 0; pos < str.length(); pos++) {
            if(str.charAt(pos) == separator ||
               str.charAt(pos) == '\n' ||
               maxWidth != 0 && width >= maxWidth) {
                width = 0;
                lineCount++;
            }
            width += GameCanvas.smallFont.charWidth(str.charAt(pos));
        }

        String lines[] = new String[lineCount];
        // Seeded so that an empty text still returns one empty line.
        lines[0] = "";
        int line = 0;
        int pos = 0;
        int lineWidth = 0;
        while(pos < str.length()) {
            // Second pass: gathers characters up to a separator, a newline or the width limit,
            // using the same rule as the counting pass.
            do {
                if(pos >= str.length() || str.charAt(pos) == separator || str.charAt(pos) == '\n')
                    break;
                if(maxWidth == 0 || maxWidth != 0 && lineWidth < maxWidth) {
                    lineWidth += GameCanvas.smallFont.charWidth(str.charAt(pos));
                    pos++;
                } else {
                    break;
                }
            } while(true);
            lines[line] = str.substring(lineStart, pos);
            line++;
            lineWidth = 0;
            // The separator or newline is stepped over, so it ends up in neither line.
            if(pos < str.length() && (str.charAt(pos) == separator || str.charAt(pos) == '\n'))
                pos++;
            lineStart = pos;
        }

        // The count can run ahead of the lines actually filled. For example, "ab|" counts 2 lines
        // but fills only "ab", so trailing null slots are dropped one at a time.
        while(lines[lines.length - 1] == null) {
            String trimmed[] = new String[lines.length - 1];
            copyArray(lines, 0, trimmed, 0, trimmed.length);
            lines = trimmed;
        }
        return lines;
    }

    public static void collectGarbage(int delay) {
        try {
            System.gc();
            // Waits twice the given number of milliseconds after asking for collection. An
            // interruption just ends the wait early.
            Thread.sleep(2 * delay);
        }
        catch(InterruptedException interruptedexception) { }
    }

    public static void copyArray(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static short[] cloneShorts(short values[]) {
        // Null input gives an empty array rather than null, so callers can read length directly.
        if(values == null)
            return new short[0];
        short copy[] = new short[values.length];
        copyArray(values, 0, copy, 0, values.length);
        return copy;
    }

    public static void clearArray(Object array[]) {
        if(array != null) {
            for(int i = 0; i < array.length; i++)
                array[i] = null;

            array = null;
        }
    }

    public static int indexOf(int value, int values[]) {
        // Returns the first matching position, e.g. indexOf(20, tidList) is 9, or -1 when the
        // value is absent.
        for(int i = 0; i < values.length; i++)
            if(value == values[i])
                return i;

        return -1;
    }

    public static int moveSelection(int index, int count, boolean wrapAround) {
        // Resets GameCanvas.startTime on every call, before the index moves.
        GameCanvas.startTime = System.currentTimeMillis();

        // Moves back one while key state 1 is pressed or held, otherwise forward one. The result
        // then wraps or is clamped into 0..count-1.
        if(GameCanvas.isJustPressed(1) || GameCanvas.isHeld(1))
            index--;
        else
            index++;

        if(wrapAround)
            index = wrap(index, 0, count - 1);
        else
            index = clamp(index, 0, count - 1);

        return index;
    }

    public static int moveSelectionFast(int index, int count, boolean wrapAround) {
        GameCanvas.startTime = System.currentTimeMillis();

        // Same as moveSelection, except that key state 64 decides the direction.
        if(GameCanvas.isJustPressed(64) || GameCanvas.isHeld(64))
            index--;
        else
            index++;

        if(wrapAround)
            index = wrap(index, 0, count - 1);
        else
            index = clamp(index, 0, count - 1);

        return index;
    }

    public static boolean containsShort(short value, short values[]) {
        for(int i = 0; i < values.length; i++)
            if(value == values[i])
                return true;

        return false;
    }

    public static short[] uniqueSorted(short values[], boolean removeDuplicates) {
        if(values == null)
            return new short[0];
        short sorted[] = new short[values.length];
        System.arraycopy(values, 0, sorted, 0, values.length);
        // Exchange sort: each slot i ends up holding the smallest of the remaining values, so the
        // copy is ascending and the input array is left unchanged.
        for(int i = 0; i < sorted.length; i++) {
            for(int j = i + 1; j < sorted.length; j++)
                if(sorted[i] > sorted[j]) {
                    short tmp = sorted[i];
                    sorted[i] = sorted[j];
                    sorted[j] = tmp;
                }

        }

        // Because the array is already sorted, keeping only values not yet seen leaves it
        // ascending. For example, {3, 1, 3} sorts to {1, 3, 3} and becomes {1, 3}.
        if(removeDuplicates) {
            short unique[] = new short[values.length];
            int count = 0;
            for(int i = 0; i < sorted.length; i++) {
                boolean isNew = true;
                for(int j = 0; j < count; j++)
                    if(sorted[i] == unique[j]) {
                        isNew = false;
                        break;
                    }

                if(isNew)
                    unique[count++] = sorted[i];
            }

            sorted = new short[count];
            System.arraycopy(unique, 0, sorted, 0, count);
        }
        return sorted;
    }

    public static String getTimeStamp() {
        // Calendar.getInstance uses the device's default time zone, so the stamp shows local time.
        Date date = new Date();
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar month is zero-based, so 1 is added. Day, hour and minute are padded to two
        // digits, but month is not, e.g. "3/07 09:05".
        buffer.append(calendar.get(Calendar.MONTH) + 1);
        buffer.append("/");
        if(calendar.get(Calendar.DAY_OF_MONTH) <= 9)
            buffer.append("0");
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append(" ");
        if(calendar.get(Calendar.HOUR_OF_DAY) <= 9)
            buffer.append("0");
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        buffer.append(":");
        if(calendar.get(Calendar.MINUTE) <= 9)
            buffer.append("0");
        buffer.append(calendar.get(Calendar.MINUTE));
        return buffer.toString();
    }

    public static int digitCount(int value) {
        if(value < 0)
            value = Math.abs(value);
        // Zero counts as one digit, and the sign is not counted, e.g. -450 gives 3.
        int count = 1;
        for(; value >= 10; count++)
            value /= 10;

        return count;
    }

    /**
     * Position 1 is the ones digit. For example, digitAt(4725, 2) divides once to 472 and returns
     * 2. Java's % keeps the sign, so a negative value yields a digit of 0 or less.
     */
    public static int digitAt(int value, int position) {
        for(int i = 1; i < position; i++)
            value /= 10;

        return value % 10;
    }

    public static short countCommon(short first[], short second[]) {
        // Counts matching pairs, not distinct values, so {1, 1} against {1} gives 2. The result is
        // a short.
        short count = 0;
        for(int i = 0; i < first.length; i++) {
            for(int j = 0; j < second.length; j++)
                if(first[i] == second[j])
                    count++;

        }

        return count;
    }

    public static void placeholder(int value) {
    }

    // /s.bin holds a count, an offset table and the MIDI tracks back to back
    private static void loadMidi(int index) {
        try {
            // The absolute path is resolved from the root of the application's resources.
            DataInputStream in =
                new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
            int count = in.readInt();
            int offsets[] = new int[count];
            for(int i = 0; i < count; i++)
                offsets[i] = in.readInt();

            for(int i = 0; i < count; i++) {
                // Sizes come from differences between neighbouring offsets. For example, offsets
                // 0, 100 and 250 give a 150-byte second track, and 100 bytes are skipped to reach
                // it.
                int size = offsets[i + 1] - offsets[i];
                if(i < index)
                    in.skipBytes(size);
                else {
                    byte data[] = new byte[size];
                    in.readFully(data);
                    InputStream midiStream = new ByteArrayInputStream(data);
                    // The track is handed to the platform as a MIDI stream from memory.
                    player = Manager.createPlayer(midiStream, "audio/midi");
                    data = null;
                    midiStream.close();
                    midiStream = null;
                    // Realize and prefetch acquire the player's resources now, so the later start
                    // call has less to do.
                    player.realize();
                    player.prefetch();
                    in.close();
                    in = null;
                    return;
                }
            }

        }
        catch(Throwable throwable) {
            Battle.logError("loadsound ", throwable);
        }
    }

    public static void playMusic(int musicId, boolean loop) {
        // While this flag is set, the request is dropped outright and not remembered.
        if(GameCanvas.pausedScreen)
            return;
        // With music off, or id -1, the request is only remembered so it can be played when music
        // is turned back on. Id -1 first releases the track that plays.
        if(!musicEnabled || musicId == -1) {
            if(musicId == -1)
                stopMusic();
            currentMusicId = musicId;
            loopMusic = loop;
            return;
        }

        // Asking again for the track that is already playing does nothing.
        if(currentMusicId == musicId &&
           player != null &&
           player.getState() == Player.STARTED)
            return;
        try {
            // A different track closes the current player, so the null check below loads the new
            // one.
            if(currentMusicId != musicId)
                stopMusic();

            currentMusicId = musicId;
            loopMusic = loop;

            if(player == null)
                loadMidi(currentMusicId);

            // MIDP does not allow setLoopCount on a started player, so it is stopped first.
            if(player.getState() == Player.STARTED)
                player.stop();

            // A loop count of -1 repeats without end, and 1 plays the track once.
            if(loop)
                player.setLoopCount(-1);
            else
                player.setLoopCount(1);

            player.start();
        }
        catch(Throwable throwable) {
            Battle.logError("loadsound ", throwable);
        }
    }

    public static void stopMusic() {
        if(currentMusicId == -1)
            return;
        if(player == null)
            return;
        try {
            // Order matters here: stop if STARTED, then deallocate if PREFETCHED, then
            // close. The reference is dropped so the next play loads the track fresh.
            if(player.getState() == Player.STARTED)
                player.stop();

            // After stop the player is PREFETCHED, so deallocate releases its resources before
            // close.
            if(player.getState() == Player.PREFETCHED)
                player.deallocate();

            player.close();
            player = null;
        }
        catch(Throwable throwable) {
            Battle.logError("loadsound ", throwable);
        }
    }

    public static void loadChannelId() {
        // getAppProperty returns null when the descriptor has no Channel-ID, and that null then
        // replaces the default "888".
        channelId =
            ((MIDlet)GameMIDlet.instance).getAppProperty("Channel-ID");
    }

    public static boolean sendPayment(int index) {
        boolean sent = true;
        // The selector is the constant 10, so the case 10 branch, payByServiceCode, is the one
        // that runs. index must lie within 0..13 for the tidList lookups.
        switch(10) {

            case 1:
                sent = SmsBilling.payByMidlet(GameMIDlet.instance, 2, 1, 22, channelId, typeCodes[index]);
                break;

            case 2:
                sent = SmsBilling.payByChannel(appId, channelId, productCode, subCode, tidList[index]);
                break;

            case 4: {
                StringBuffer buffer = new StringBuffer();
                buffer.append(userId);
                buffer.append(",TID:");
                buffer.append(tidList[index]);
                sent = SmsBilling.sendReportSms(buffer.toString(), serviceKey);
                break;
            }

            case 5:
                sent = sendCodedSms(sent);
                break;

            case 6:
                sent = SmsBilling.sendSms(userId, serviceKey);
                break;

            case 7:
                sent = SmsBilling.sendSms("YOUR_SMS_CODE_A", "YOUR_SMS_NUMBER_A");
                break;

            case 9:
                sent = SmsBilling.payBySmsCode("YOUR_SMS_CODE_B", "YOUR_SMS_NUMBER_B", appId, channelId, productCode, subCode, tidList[index]);
                break;

            case 10:
                sent = SmsBilling.payByServiceCode("YOUR_SMS_CODE_C", "YOUR_SMS_NUMBER_C", appId, channelId, productCode, subCode, tidList[index], null);
                break;

            default:
                break;
        }
        // Battle.paymentCount grows only when the chosen route reports success.
        if(sent)
            Battle.paymentCount++;
        return sent;
    }

    private static boolean sendCodedSms(boolean result) {
        // The incoming argument is replaced by this send's result. The text joins the prefix at
        // sendIndex, a fixed app id and userId, and it goes to the number at the same index.
        result = SmsBilling.sendSms((new StringBuffer()).append(codePrefixes[sendIndex]).append("YOUR_SMS_APP_ID").append(userId).toString(), codeSuffixes[sendIndex]);
        if(sendIndex == 1)
            failCount++;
        sendIndex++;
        sendIndex %= codePrefixes.length;
        // Trace: the index alternates 0, 1, 0, 1, and each send made at index 1 adds to failCount.
        // After the fifth such send, failCount is 5, so the index is reset to 0. From then on
        // every call sends with entry 0, because the reset runs after each advance.
        if(failCount > 4)
            sendIndex = 0;
        return result;
    }

    public static boolean isPortalBuild() {
        String value = GameMIDlet.instance.getAppProperty("X6GAME");
        // The property is trimmed, and only the exact upper-case "TRUE" counts. A missing property
        // gives false.
        if(value != null && value.trim().equals("TRUE"))
            return true;
        else
            return false;
    }

    public static boolean openUrl(String url, boolean ignored) {
        boolean opened = false;
        try {
            // Returns platformRequest's result. In MIDP, true means the suite must exit before the
            // request can be served. False covers both a request that was handled now and any
            // exception, which is swallowed.
            if(GameMIDlet.instance.platformRequest(url))
                opened = true;
        }
        catch(Exception exception) { }
        return opened;
    }

    public static String getInfoText(byte id) {
        // Any id without a case returns "ERROR". Ids that read application properties may return
        // null when that property is missing.
        String s = "ERROR";
        switch(id) {
        case 0: // '\0'
            s = "\u3010\u64CD\u4F5C\u8BF4\u660E\u3011|\u65B9\u5411\u952E\u4E0A\uFF08\u62162\u952E\uFF09\uFF1A\u83DC\u5355\u6307\u4EE4\u5411\u4E0A/\u89D2\u8272\u5411\u4E0A\u79FB\u52A8|\u65B9\u5411\u952E\u4E0B\uFF08\u62168\u952E\uFF09\uFF1A\u83DC\u5355\u6307\u4EE4\u5411\u4E0B/\u89D2\u8272\u5411\u4E0B\u79FB\u52A8|\u65B9\u5411\u952E\u5DE6\uFF08\u62164\u952E\uFF09\uFF1A\u83DC\u5355\u6307\u4EE4\u5411\u5DE6/\u89D2\u8272\u5411\u5DE6\u79FB\u52A8|\u65B9\u5411\u952E\u53F3\uFF08\u62166\u952E\uFF09\uFF1A\u83DC\u5355\u6307\u4EE4\u5411\u53F3/\u89D2\u8272\u5411\u53F3\u79FB\u52A8|\u65B9\u5411\u952E\u4E2D\uFF08\u62165\u952E\uFF09\uFF1A\u786E\u5B9A/\u5BF9\u8BDD/\u5F00\u542F\u5B9D\u7BB1|7\u952E\uFF1A\u5267\u60C5\u63D0\u793A|9\u952E\uFF1A\u5927\u98CE\u6728\u9E22|\u5DE6\u8F6F\u952E\uFF1A\u8FD4\u56DE/\u6E38\u620F\u4E2D\u8C03\u51FA\u7CFB\u7EDF\u83DC\u5355|\u53F3\u8F6F\u952E\uFF1A\u786E\u5B9A/\u6E38\u620F\u4E2D\u8C03\u51FA\u89D2\u8272\u5C5E\u6027\u83DC\u5355";
            break;

        case 1: // '\001'
            s = "\u300A\u4E5D\u5929\u7F25\u7F08\u5F55-\u9F99\u817E\u82CD\u7A79\u300B|\u7248\u672C\uFF1A1.0.1|\u793A\u4F8B\u5DE5\u4F5C\u5BA4";
            break;

        case 2: // '\002'
            // The inner selector is also the constant 10, so id 2 takes the default text.
            switch(10) {
            case 0: // '\0'
                break;

            case 5: // '\005'
                s = "\u4FE1\u606F\u8D392\u5143/\u6761(\u51711\u6761\uFF0C\u5408\u8BA12\u5143)\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39,\u5BA2\u670D\u7535\u8BDD:" + "010-00000000";
                break;

            default:
                s = "\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u9700\u53D1\u90011\u6761\u77ED\u4FE1\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09";
                break;
            }
            break;

        case 7: // '\007'
            s = "\u9700\u82B1\u8D398000\u94F6\u3002";
            break;

        case 6: // '\006'
            s = "\uFF08\u6B64\u5904\u8D2D\u4E70\u5C06\u5F00\u542F\u6240\u6709\u5267\u60C5\uFF09\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D394\u5143\uFF0C\u9700\u53D1\u90012\u6761\u77ED\u4FE1\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09";
            break;

        case 5: // '\005'
            s = ((MIDlet)GameMIDlet.instance).getAppProperty("Channel-ID");
            break;

        case 4: // '\004'
            s = "L7";
            break;

        case 3: // '\003'
            s = "Motorola";
            break;

        case 10: // '\n'
            s = GameMIDlet.instance.getAppProperty("MIDlet-Version");
            break;

        case 22: // '\026'
            s = "http://yx.d.cn/wml/pdcs.jw?act=index&id=50";
            break;

        case 21: // '\025'
            if(useUcWap)
                s = "http://g2.ucweb.com/ucgame/wap/provider?id=xz&ch=xzkj";
            else
                s = "http://wap.novaplay.example";
            break;

        case 20: // '\024'
            s = GameMIDlet.instance.getAppProperty("QQGameUrl");
            break;

        case 100: // 'd'
            // Ids 100 to 103 build their text from byte arrays, using the platform's default
            // encoding.
            s = new String(new byte[] { 
                 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 
                 116, 46, 65, 112, 112, 108, 101, 116
}
);
            break;

        case 101: // 'e'
            s = new String(new byte[] { 
                 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 
                 109, 117, 108, 97, 116, 111, 114
}
);
            break;

        case 102: // 'f'
            s = new String(new byte[] { 
                 88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 
                 110
}
);
            break;

        case 103: // 'g'
            s = new String(new byte[] { 
                 88, 77, 101, 115, 115, 97, 103, 101}
);
            break;
        }
        return s;
    }

    public static void showTip(int index) {
        // Shows a titled dialog through Battle.dialogBox for index 0 or 1. Any other index shows
        // nothing.
        DialogBox dialogbox = Battle.dialogBox;

        if(Battle.tipCounts[index] < 1);
        switch(index) {
            case 0:
                dialogbox.showDialog(-1, -1, "\u5931\u5fc6\u94c1\u5320",
                        "Nova\u7684\u79d8\u5bc6\uff0c\u4e00\u822c\u4eba\u6211\u4e0d\u544a\u8bc9\u4ed6\u3002");
                break;

            case 1:
                dialogbox.showDialog(-1, -1, "\u8df3\u5d16\u961f\u957f",
                        "\u8df3\u5d16\u662f\u4e2a\u8f7b\u677e\u83b7\u5f97\u795e\u529f\u7684\u597d\u65b9\u5f0f\u3002");
                break;

            default:
                break;
        }
    }

    static {
        soundEnabledFlag = false;
        // The random seed is taken from the clock at class initialisation.
        random = new Random(System.currentTimeMillis());
        musicEnabled = false;
        // Starts with no track, so the first playMusic call loads whichever track it is asked for.
        currentMusicId = -1;
        loopMusic = true;
        message = "";
        userId = null;
        // The default channel stays in use until loadChannelId reads the application property.
        channelId = "888";
        serviceKey = null;
        appId = 46;
        productCode = 33;
        subCode = 101;
        sendIndex = 0;
        failCount = 0;
        useUcWap = false;
    }
}
