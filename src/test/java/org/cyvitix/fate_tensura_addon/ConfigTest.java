/*
 * Checks the common config twice: in this JVM, where the game already started by Started.get()
 * must expose the defaults and have written them to config under the working directory, and in a
 * second JVM started in a temporary game directory holding an edited file. For the second start,
 * the test reads the captured output and the rewritten file.
 */
package org.cyvitix.fate_tensura_addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import net.minecraft.world.item.Items;
import org.cyvitix.launcher.Launcher;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The common config the mod registers is loaded from config/fate_tensura_addon-common.toml in the game directory. */
class ConfigTest {

    @Test
    void withoutAFileTheDefaultsAreLoadedAndWrittenOut() throws Exception {
        Started.get();
        assertTrue(Config.logDirtBlock);
        assertEquals(42, Config.magicNumber);
        assertEquals("The magic number is... ", Config.magicNumberIntroduction);
        assertEquals(Set.of(Items.IRON_INGOT), Config.items);
        // The path is relative, so it resolves against this JVM's working directory, where the
        // first start wrote its file.
        String written = Files.readString(Path.of("config", "fate_tensura_addon-common.toml"));
        assertTrue(written.contains("magicNumber = 42"), written);
        assertTrue(written.contains("# A magic number"), written);
    }

    /** A start in another game directory, whose config file was edited, logs the edited values. */
    @Test
    void anEditedFileIsWhatTheNextStartLogsWithInvalidValuesCorrected(@TempDir Path game) throws Exception {
        Path file = game.resolve("config").resolve("fate_tensura_addon-common.toml");
        Files.createDirectories(file.getParent());
        // The file sets two keys and leaves out logDirtBlock; the second item id has an uppercase
        // path.
        Files.writeString(file, "magicNumber = 7\nitems = [\"minecraft:iron_ingot\", \"minecraft:Diamond\"]\n");
        Path log = game.resolve("log.txt");
        // Surefire's property is preferred because, under Maven, java.class.path may not hold the
        // full test classpath.
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs the same Java as this test, with the temporary directory as its working
        // directory, so its relative config path lands in that directory; stderr is merged into
        // the log.
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, Launcher.class.getName())
                .directory(game.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        assertTrue(start.waitFor(120, TimeUnit.SECONDS), "the start finished");
        String output = Files.readString(log);
        // Passing the log as the message shows the child's output if an assertion fails.
        assertEquals(0, start.exitValue(), output);

        assertTrue(output.contains("The magic number is... 7"), output);
        // The list with a malformed id in it fell back to its default, and the file now says so.
        assertTrue(output.contains("ITEM >> minecraft:iron_ingot"), output);
        String written = Files.readString(file);
        assertTrue(written.contains("magicNumber = 7"), written);
        assertTrue(written.contains("items = [\"minecraft:iron_ingot\"]"), written);
        // The missing key was written back with its default.
        assertTrue(written.contains("logDirtBlock = true"), written);
    }
}
