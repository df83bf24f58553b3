// Stand-in for the host class com.mojang.logging.LogUtils: only the members this project calls.
package com.mojang.logging;

public class LogUtils {
}
