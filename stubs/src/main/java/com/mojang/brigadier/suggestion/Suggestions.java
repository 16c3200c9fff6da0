// Stand-in for Mojang's Brigadier Suggestions; a small working replacement, not the real library.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {}
