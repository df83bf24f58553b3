// Stand-in for the host class net.minecraft.locale.Language: only the members this project calls.
package net.minecraft.locale;

public class Language {
}
