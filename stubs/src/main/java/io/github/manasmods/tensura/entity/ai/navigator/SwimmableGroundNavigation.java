// Stand-in for the host class io.github.manasmods.tensura.entity.ai.navigator.SwimmableGroundNavigation: only the members this project calls.
package io.github.manasmods.tensura.entity.ai.navigator;

public class SwimmableGroundNavigation {
}
