// Stand-in for the host class io.github.manasmods.tensura.data.TensuraBlockTags: only the members this project calls.
package io.github.manasmods.tensura.data;

public class TensuraBlockTags {
}
