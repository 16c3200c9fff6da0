// Stand-in for Mojang's Brigadier StringReader; a small working replacement, not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /**
     * Accepts any Unicode letter or digit, where Brigadier accepts only ASCII letters and digits
     * plus _-.+.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    public String readWord() throws CommandSyntaxException {
        String word = readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a word at position " + cursor + ": " + string);
        return word;
    }

    /**
     * Stops at '.', unlike Brigadier, which reads it and rejects "1.5"; here 1 is returned.
     */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) cursor++;
        String number = string.substring(start, cursor);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "' at position " + start + ": " + string);
        }
    }
}
