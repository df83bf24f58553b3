// Stand-in for Minecraft's QuartPos: conversion between block and biome-quart (4-block) coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }
}
