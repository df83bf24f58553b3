// Stand-in for the host class com.mojang.authlib.GameProfile: only the members this project calls.
package com.mojang.authlib;

public class GameProfile {
}
