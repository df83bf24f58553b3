// Stand-in for the host class io.github.manasmods.tensura.config.ReincarnationConfig: only the members this project calls.
package io.github.manasmods.tensura.config;

public class ReincarnationConfig {
}
