// Stand-in for the host class io.github.manasmods.tensura.data.TensuraEntityTags: only the members this project calls.
package io.github.manasmods.tensura.data;

public class TensuraEntityTags {
}
