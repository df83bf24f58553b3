// Stand-in for the host class io.github.manasmods.manascore.config.ConfigRegistry: only the members this project calls.
package io.github.manasmods.manascore.config;

public class ConfigRegistry {
}
