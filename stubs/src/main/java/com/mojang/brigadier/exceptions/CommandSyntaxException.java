// Stand-in for Mojang's Brigadier CommandSyntaxException; a small working replacement, not the real library.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
