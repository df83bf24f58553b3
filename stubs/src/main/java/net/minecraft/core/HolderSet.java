// Stand-in for Minecraft's HolderSet: an ordered set of holders (a tag's, or a direct list).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    Holder<T> get(int index);

    /** A set of exactly these holders. */
    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... contents) {
        List<Holder<T>> list = List.of(contents);
        return new HolderSet<>() {
            @Override public int size() { return list.size(); }

            @Override public Holder<T> get(int index) { return list.get(index); }

            @Override public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }

    /** The holders of one tag, as bound in a registry. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = contents;
        }

        @Override public int size() { return contents.size(); }

        @Override public Holder<T> get(int index) { return contents.get(index); }

        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
