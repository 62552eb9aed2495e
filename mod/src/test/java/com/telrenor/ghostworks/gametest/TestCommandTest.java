/*
 * Runs the server's main entry point with the console fed one command, `/test runall ghostworks`,
 * and captures everything printed. Afterwards each game test registered in the mod's namespace
 * must appear exactly once as a passed or failed result line. Only chorus_garden_biome may fail,
 * and the printed summary must count the rest as passed and one as failed. The standard input and
 * output are swapped only for the server run and are restored afterwards.
 */
package com.telrenor.ghostworks.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import org.junit.jupiter.api.Test;

/**
 * Typed at the start's console, `/test runall ghostworks` runs every registered test of the mod and counts
 * them: all pass but the one the README names (it needs the End biome mixin, which the stand-in does not apply).
 */
class TestCommandTest {
    @Test
    void runallAtTheConsoleRunsEveryTestOnceAndAllButOnePass() throws InterruptedException {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The trailing newline ends the console line so the server reads and runs the command.
            System.setIn(new ByteArrayInputStream("/test runall ghostworks\n".getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on so everything the server prints lands in the buffer before the
            // streams are restored.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();

        List<Identifier> tests = RegisterGameTestsEvent.tests().keySet().stream()
                .filter(id -> id.getNamespace().equals(Ghostworks.MODID)).toList();
        // Guards the loop below: an empty map would make every per-test check pass without running
        // any.
        assertTrue(tests.size() > 100, "the mod's suites are registered: " + tests.size());
        List<String> failed = new ArrayList<>();
        for (Identifier id : tests) {
            List<String> results = lines.stream()
                    .filter(line -> line.startsWith(id + ": passed") || line.startsWith(id + ": failed")).toList();
            // Zero lines means the test never ran, and two means it ran twice.
            assertEquals(1, results.size(), "one result line for " + id);
            if (!results.getFirst().startsWith(id + ": passed")) {
                failed.add(results.getFirst());
            }
        }
        assertEquals(List.of(Ghostworks.MODID + ":chorus_garden_biome"),
                failed.stream().map(line -> line.substring(0, line.indexOf(": failed"))).toList(), String.join("\n", failed));
        // Only the first summary match is read.
        Matcher count = Pattern.compile("Passed: (\\d+), failed: (\\d+)").matcher(String.join("\n", lines));
        assertTrue(count.find(), "the counts are reported");
        // With, say, 120 mod tests the summary must read "Passed: 119, failed: 1".
        assertEquals(tests.size() - 1, Long.parseLong(count.group(1)));
        assertEquals(1, Long.parseLong(count.group(2)));
    }
}
