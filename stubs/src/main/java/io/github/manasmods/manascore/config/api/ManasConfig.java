// Stand-in for the host class io.github.manasmods.manascore.config.api.ManasConfig: only the members this project calls.
package io.github.manasmods.manascore.config.api;

public class ManasConfig {
}
