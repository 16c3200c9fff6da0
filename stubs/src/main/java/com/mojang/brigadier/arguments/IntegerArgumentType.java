// Stand-in for Mojang's Brigadier IntegerArgumentType; a small working replacement, not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType {
    public static ArgumentType<Integer> integer(int min, int max) {
        return reader -> {
            int value = reader.readInt();
            // Unlike Brigadier, neither bound check resets the cursor to the number's start.
            if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
            if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
            return value;
        };
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
