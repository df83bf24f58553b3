// Stand-in for the host class io.github.manasmods.tensura.network.c2s.RequestNamingKeyPacket: only the members this project calls.
package io.github.manasmods.tensura.network.c2s;

public class RequestNamingKeyPacket {
}
