// Stand-in for Minecraft's StringNbtReader (intermediary class_2522); not the real class.
// Parses the SNBT text class_2520 writes back into typed values.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class class_2522 {
    private final String text;
    private int pos;

    private class_2522(String text) { this.text = text; }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 reader = new class_2522(snbt);
        class_2520 value = reader.readValue();
        reader.skipSpace();
        if (!(value instanceof class_2487 compound) || reader.pos != snbt.length()) {
            throw reader.error("Expected a compound tag");
        }
        return compound;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() { return pos < text.length() ? text.charAt(pos) : '\0'; }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private class_2520 readValue() throws CommandSyntaxException {
        skipSpace();
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return new class_2520.Value(readQuoted());
        return readPrimitive(readUnquoted());
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        skipSpace();
        while (peek() != '}') {
            skipSpace();
            String key = (peek() == '"' || peek() == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            compound.method_10566(key, readValue());
            skipSpace();
            if (peek() != ',') break;
            pos++;
            skipSpace();
        }
        expect('}');
        return compound;
    }

    private class_2520 readList() throws CommandSyntaxException {
        expect('[');
        // Only byte arrays are recognised: an [I; or [L; array fails at its ';' here, while
        // Minecraft reads int and long arrays too.
        if (text.startsWith("B;", pos)) {
            pos += 2;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            skipSpace();
            while (peek() != ']') {
                String token = readUnquoted();
                if (!(readPrimitive(token) instanceof class_2520.Value v) || !(v.value() instanceof Number n)) {
                    throw error("Expected byte");
                }
                // Any number is narrowed to a byte, so "[B;300]" stores 44; Minecraft's reader
                // rejects array elements that are not byte tags.
                bytes.write(n.byteValue());
                skipSpace();
                if (peek() != ',') break;
                pos++;
                skipSpace();
            }
            expect(']');
            return new class_2520.Value(bytes.toByteArray());
        }
        List<class_2520> list = new ArrayList<>();
        skipSpace();
        while (peek() != ']') {
            list.add(readValue());
            skipSpace();
            if (peek() != ',') break;
            pos++;
        }
        expect(']');
        return new class_2520.Value(list);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) sb.append(text.charAt(pos++));
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
            pos++;
        }
        return text.substring(start, pos);
    }

    private class_2520 readPrimitive(String token) throws CommandSyntaxException {
        if (token.isEmpty()) throw error("Expected value");
        if (token.equals("true")) return new class_2520.Value((byte) 1);
        if (token.equals("false")) return new class_2520.Value((byte) 0);
        char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
        String body = token.substring(0, token.length() - 1);
        try {
            switch (suffix) {
                case 'b': return new class_2520.Value(Byte.parseByte(body));
                case 's': return new class_2520.Value(Short.parseShort(body));
                case 'l': return new class_2520.Value(Long.parseLong(body));
                case 'f': return new class_2520.Value(Float.parseFloat(body));
                case 'd': return new class_2520.Value(Double.parseDouble(body));
                default:
            }
            if (token.matches("[-+]?\\d+")) return new class_2520.Value(Integer.parseInt(token));
            if (token.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return new class_2520.Value(Double.parseDouble(token));
        } catch (NumberFormatException e) {
            // falls through to a plain string, as SNBT does for unquoted words
        }
        return new class_2520.Value(token);
    }
}
