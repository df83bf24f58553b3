// Stand-in for the host class io.github.manasmods.tensura.storage.spirit.ISpiritWielder: only the members this project calls.
package io.github.manasmods.tensura.storage.spirit;

public class ISpiritWielder {
}
