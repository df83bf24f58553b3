// Stand-in for the host class io.github.manasmods.tensura.data.TensuraItemTags: only the members this project calls.
package io.github.manasmods.tensura.data;

public class TensuraItemTags {
}
