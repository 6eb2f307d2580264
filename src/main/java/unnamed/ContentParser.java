/*
 * Turns chapter markup into a list of cleaned paragraph strings. When the client is a
 * ReaderClientWrapper that has a book id, parse only splits on literal "<br>" tags. Otherwise it
 * runs a six-state machine: nextToken reads one token and may flush text, and each handler maps
 * the token code to the next state. textStart and textLength mark the pending run of plain
 * characters in the char array. bufferText copies that run into textBuffer before a tag, and
 * flushText turns textBuffer into a paragraph at each <p>, </p> or "<p " boundary. These fields
 * live on the instance and are shared by all parse calls on it.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentParser {

    /**
     * Collected paragraphs; parse hands back a new ArrayList of them, so a later parse does not
     * change a list already returned.
     */
    private List<String> paragraphs = new ArrayList();
    /**
     * Index in the char array where the pending text run starts, or -1 when no run is pending;
     * textLength counts its characters.
     */
    private int textStart = -1;
    private int textLength = 0;
    private StringBuilder textBuffer = new StringBuilder();

    public List<String> parse(String content, ReaderClient client) {
        if (client instanceof ReaderClientWrapper && !((ReaderClientWrapper) client).hasNoBookId()) {
            paragraphs.clear();
            // Without any "<br>" the list stays empty, so the result is an empty list rather than
            // the whole content.
            if (content.contains("<br>")) {
                paragraphs.addAll(splitByBr(content));
            }
        } else {
            // Empty or null content is rejected only on this path.
            if (TextUtils.isEmpty(content)) {
                throw new RuntimeException("run the empty content is illegal");
            }

            paragraphs.clear();
            textStart = -1;
            textLength = 0;

            char[] chars = content.toCharArray();
            // A one-element array, so the match and handler methods can advance the position in
            // place.
            int[] position = {0};
            int length = chars.length;

            // state machine over the characters of the content
            int state = 0;
            // States are 0 before any paragraph, 1 just after <p>, 2 inside a "<p " tag's
            // attributes, 3 inside another tag, 4 just after a tag's '>', and 5 in text. For
            // example, "<p>ab<b>c</b></p>" buffers "ab" at <b, buffers "c" at </b and flushes
            // "abc" at </p>.
            while (position[0] < length) {
                switch (state) {
                    case 0:
                        state = handleStart(position, chars);
                        break;
                    case 1:
                        state = handleTagOpen(position, chars);
                        break;
                    case 2:
                        state = handleTagClose(position, chars);
                        break;
                    case 3:
                        state = handleBreak(position, chars);
                        break;
                    case 4:
                        state = handleTagEnd(position, chars);
                        break;
                    case 5:
                        state = handleTextStart(position, chars);
                        break;
                }
            }
        }

        // Text after the last paragraph boundary is still pending when the loop ends and is not in
        // the result.
        return new ArrayList(paragraphs);
    }

    private List<String> splitByBr(String content) {
        ArrayList<String> result = new ArrayList<>();
        // Splits on the literal tag and cleans each part; empty parts are dropped, so "a<br>
        // <br>b" gives ["a", "b"].
        String[] parts = content.split("<br>");
        for (String part : parts) {
            String line = part.trim()
                    .replace("\n", "")
                    .replaceAll("\t", "")
                    .replaceAll("\r", "")
                    .replaceAll("<!--go-->", "")
                    .replaceAll("<!--over-->", "")
                    .replaceAll("&nbsp;", "")
                    .replaceFirst("\\s*", "");
            if (!TextUtils.isEmpty(line)) {
                result.add(line);
            }
        }
        return result;
    }

    private int handleStart(int[] pos, char[] chars) {
        int match = nextToken(pos, chars);
        // Text before the first <p> is skipped, because only <p> (state 1) or "<p " (state 2)
        // leave state 0.
        int[] transitions = {1, 0, 2, 0, 0, 0};
        return transitions[match];
    }

    private int handleTagOpen(int[] pos, char[] chars) {
        int match = nextToken(pos, chars);
        int[] transitions = {1, 0, 2, 3, 5, 5};
        return transitions[match];
    }

    private int handleTagClose(int[] pos, char[] chars) {
        int match = nextToken(pos, chars);
        // Attributes after "<p " are skipped until '>', which opens the paragraph (state 1).
        int[] transitions = {1, 0, 2, 2, 1, 2};
        return transitions[match];
    }

    private int handleBreak(int[] pos, char[] chars) {
        // Moves the text run that ended at this tag into textBuffer; later iterations in this
        // state find no run and do nothing.
        bufferText(chars);
        int match = nextToken(pos, chars);
        int[] transitions = {1, 0, 2, 3, 4, 3};
        return transitions[match];
    }

    private int handleTagEnd(int[] pos, char[] chars) {
        int match = nextToken(pos, chars);
        int[] transitions = {1, 0, 2, 3, 5, 5};
        return transitions[match];
    }

    private int handleTextStart(int[] pos, char[] chars) {
        // The character counted here was consumed by the previous nextToken call, hence pos[0] -
        // 1; each further call in this state adds one more character to the run.
        if (textStart < 0) {
            textStart = pos[0] - 1;
        }
        textLength++;

        int match = nextToken(pos, chars);
        int[] transitions = {1, 0, 2, 3, 5, 5};
        return transitions[match];
    }

    private int nextToken(int[] pos, char[] chars) {
        // Paragraph tags are tested first because "<p" also matches matchTagOpen and "</p" matches
        // matchTagClose. Codes: 0 <p>, 1 </p>, 2 "<p ", 3 tag start, 4 '>', 5 any other character,
        // which is consumed here.
        if (matchParagraphOpen(pos, chars)) {
            flushText(chars);
            return 0;
        }
        if (matchParagraphClose(pos, chars)) {
            flushText(chars);
            return 1;
        }
        if (matchParagraphSpaceOpen(pos, chars)) {
            flushText(chars);
            return 2;
        }
        if (matchTagOpen(pos, chars) || matchTagClose(pos, chars)) {
            return 3;
        }
        if (matchTagEnd(pos, chars)) {
            return 4;
        }
        pos[0] = pos[0] + 1;
        return 5;
    }

    private void flushText(char[] chars) {
        // Takes in the run still pending, so text right before a paragraph tag is kept.
        bufferText(chars);
        if (textBuffer.length() <= 0) {
            return;
        }
        // For example, "  a\tb&nbsp; " becomes "ab".
        String text = textBuffer.toString().trim()
                .replace("\n", "")
                .replace("\t", "")
                .replace("\r", "")
                .replace("&nbsp;", "")
                .replaceFirst("\\s*", "");
        if (!TextUtils.isEmpty(text)) {
            paragraphs.add(text);
        }
        textBuffer.setLength(0);
    }

    private void bufferText(char[] chars) {
        if (textStart < 0 || textLength <= 0) {
            return;
        }
        // Copies chars[textStart, textStart + textLength) and clears the run marks so the same
        // characters are not appended twice.
        String segment = new String(chars, textStart, textLength);
        textBuffer.append(segment);
        textStart = -1;
        textLength = 0;
    }

    private boolean matchParagraphOpen(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 3) {
            return false;
        }
        if (chars[index] == '<' && chars[index + 1] == 'p' && chars[index + 2] == '>') {
            pos[0] = index + 3;
            return true;
        }
        return false;
    }

    private boolean matchParagraphClose(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 4) {
            return false;
        }
        if (chars[index] == '<' && chars[index + 1] == '/' && chars[index + 2] == 'p' && chars[index + 3] == '>') {
            pos[0] = index + 4;
            return true;
        }
        return false;
    }

    private boolean matchParagraphSpaceOpen(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 3) {
            return false;
        }
        if (chars[index] == '<' && chars[index + 1] == 'p' && chars[index + 2] == ' ') {
            pos[0] = index + 3;
            return true;
        }
        return false;
    }

    private boolean matchTagOpen(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 2) {
            return false;
        }
        // Only '<' followed by an ASCII letter counts as a tag start, so "a < b" stays text.
        if (chars[index] == '<' && isAsciiLetter(chars[index + 1])) {
            pos[0] = index + 2;
            return true;
        }
        return false;
    }

    private boolean matchTagEnd(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 1) {
            return false;
        }
        if (chars[index] != '>') {
            return false;
        }
        pos[0] = index + 1;
        return true;
    }

    private boolean matchTagClose(int[] pos, char[] chars) {
        int index = pos[0];
        if (chars.length - index < 3) {
            return false;
        }
        if (chars[index] != '<') {
            return false;
        }
        if (chars[index + 1] != '/') {
            return false;
        }
        pos[0] = index + 2;
        return true;
    }

    private boolean isAsciiLetter(char value) {
        return value >= 'a' && value <= 'z' || value >= 'A' && value <= 'Z';
    }
}
