/*
 * Cursor over an input string shared by the sub-parsers: each advances position as it consumes
 * characters, and peek returns null at the end instead of throwing.
 */
package math.expr.parser;

import android.support.annotation.Nullable;

public class CharStream {

    public String text;
    /**
     * Starts at 0 and only moves forward through these methods; advance does no bounds check, so
     * callers check peek or hasMore first.
     */
    public int position;

    public CharStream(String text) {
        this.text = text;
    }

    public boolean hasMore() {
        return position < text.length();
    }

    public void skipWhitespace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position += 1;
        }
    }

    public void advance() {
        position += 1;
    }

    public String describe(){
        return text + ", at index " + position;
    }

    @Nullable
    public Character peek() {
        if (hasMore()) {
            return text.charAt(position);
        }
        return null;
    }
}
