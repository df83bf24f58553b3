// Stand-in for Minecraft's FormattedCharSink: receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the walk. */
    boolean accept(int position, Style style, int codePoint);
}
