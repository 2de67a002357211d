// Stand-in for Minecraft's LanguageManager: handed to the language screen; English is the only language here.
package net.minecraft.client.resources.language;

public class LanguageManager {
}
