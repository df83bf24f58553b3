// Stand-in for the host class com.mojang.serialization.codecs.RecordCodecBuilder: only the members this project calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
