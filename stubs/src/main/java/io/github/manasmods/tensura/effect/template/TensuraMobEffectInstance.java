// Stand-in for the host class io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance: only the members this project calls.
package io.github.manasmods.tensura.effect.template;

public class TensuraMobEffectInstance {
}
