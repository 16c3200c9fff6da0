// Stand-in for Mojang's Brigadier StringArgumentType; a small working replacement, not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    /**
     * Throws on an empty word; Brigadier's word() returns the empty string.
     */
    public static ArgumentType<String> word() { return StringReader::readWord; }

    public static ArgumentType<String> greedyString() {
        return reader -> {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        };
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
