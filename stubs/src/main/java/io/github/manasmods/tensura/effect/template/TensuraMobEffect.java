// Stand-in for the host class io.github.manasmods.tensura.effect.template.TensuraMobEffect: only the members this project calls.
package io.github.manasmods.tensura.effect.template;

public class TensuraMobEffect {
}
