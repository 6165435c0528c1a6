/*
 * Drives the ShareCoordinates plug-in end to end through a StandInServer. Each test empties the
 * plugins folder, loads the plug-in and joins three players. It then types join and command lines
 * through server.run and checks the lines each player or the console received. set rewrites one
 * top-level key in config.yml and reloads it from the console, so a setting can change mid-test.
 * Here shares show bare block coordinates, and no update notice reaches anyone on join.
 */
package com.zalsano.sharecoordinates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Loads the plug-in on the stand-in server and runs each command through its console lines. */
class ShareCoordinatesTest {
    /**
     * Wiped before every test, so each run begins without a config.yml and the plug-in writes its
     * defaults.
     */
    private static final File PLUGINS = new File("target/test-plugins");
    private static final File CONFIG = new File(PLUGINS, "ShareCoordinates/config.yml");
    /**
     * What the server sends when the command handler returns false, read here as a refused or
     * unknown subcommand.
     */
    private static final String USAGE = "/c [player|help|reload]";
    private static final String RELOAD_LINE = "/c reload | §7Reload the config";
    /**
     * Sent only to ops and admins when the configured sound name is not a Sound constant.
     */
    private static final String INVALID_SOUND = "§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.";

    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        if (PLUGINS.exists()) {
            // Reverse sorted order deletes files before the directories holding them, since a
            // directory with entries is not removed.
            Files.walk(PLUGINS.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        server = new StandInServer(PLUGINS);
        server.load(getClass().getClassLoader());
        // Alex's position 10.5 64 -35.2 floors to block 10 64 -36, because Math.floor(-35.2) is
        // -36.
        server.run("join Alex world 10.5 64 -35.2 op");
        server.run("join Sam nether 1 2 3");
        server.run("join Kim the_end 0 0 0");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Sets a key in the data folder's config.yml and reloads it from the console, as an owner does. */
    private void set(String key, String value) throws Exception {
        List<String> lines = Files.readAllLines(CONFIG.toPath()).stream()
                .map(line -> line.startsWith(key + ":") ? key + ": " + value : line).collect(Collectors.toList());
        Files.write(CONFIG.toPath(), lines);
        // The console may reload in either permission mode.
        server.run("console c reload");
    }

    private List<String> received(String name) {
        // Returns the live list, so clearing it resets what later checks see.
        return server.player(name).received;
    }

    private String last(String name) {
        // Throws if the player has received nothing yet.
        return received(name).get(received(name).size() - 1);
    }

    @Test
    void loadWritesTheDefaultConfigAndUnloads() throws Exception {
        assertTrue(server.console.received.contains("§bShareCoordinates ON"));
        // The jar's config.yml is copied as is, so a default line can be matched as text.
        assertTrue(Files.readAllLines(CONFIG.toPath()).contains("use-permissions: false"));
        assertTrue(new File(PLUGINS, "bStats/config.yml").exists());
        server.stop();
        assertTrue(server.console.received.contains("§cShareCoordinates OFF"));
    }

    @Test
    void shareWithEveryoneSendsTheClickableMessageAndASoundToEachOtherPlayer() throws Exception {
        server.run("Alex c");
        for (String name : new String[] {"Sam", "Kim"}) {
            String message = received(name).get(0);
            // The coordinates 10 64 -36 are Alex's position floored, with -35.2 going down to -36.
            assertTrue(message.contains("\"text\":\"§8[§bCoords§8] §eAlex §7is at §f10 64 -36 §7in §fworld\""), message);
            assertTrue(message.contains("{\"action\":\"run_command\",\"value\":\"/msg Alex " + name + " got your coordinates, thanks!\"}"), message);
            assertTrue(message.contains("{\"text\":\"§7Click to thank the sender\"}"), message);
            assertEquals("sound BLOCK_NOTE_BLOCK_PLING", last(name));
        }
        // Alex, though op, receives only the confirmation, with neither an update notice nor a
        // copy of the share.
        assertEquals(Collections.singletonList("§aYou shared your coordinates with everyone."), received("Alex"));

        set("player-command-click-message", "''");
        server.run("Sam c");
        assertTrue(received("Alex").contains("§8[§bCoords§8] §eSam §7is at §f1 2 3 §7in §fnether"));
    }

    @Test
    void shareWithOnePlayerReachesOnlyThemAndAnUnknownNameIsReported() {
        server.run("Alex c Nobody");
        assertEquals("§8[§bCoords§8] §cPlayer §eNobody §cis not online.", last("Alex"));

        // Lower-case sam still reaches Sam, because the server looks names up ignoring case.
        server.run("Alex c sam");
        assertTrue(received("Sam").get(0).contains("§eAlex §7shared with you: §f10 64 -36 §7in §fworld"));
        assertTrue(received("Sam").get(0).contains("\"value\":\"/msg Alex Sam got your coordinates, thanks!\""));
        assertEquals("sound ENTITY_EXPERIENCE_ORB_PICKUP", last("Sam"));
        assertEquals("§aYou shared your coordinates with §eSam§a.", last("Alex"));
        // Kim got neither the message nor a sound.
        assertTrue(received("Kim").isEmpty());
    }

    @Test
    void helpListsAndReloadAllowsOnlyOpsOrAdminsByPermissionMode() throws Exception {
        // Ann has c.admin but is not op; Lee has only c.use.
        server.run("join Ann world 0 0 0 c.admin c.use");
        server.run("join Lee world 0 0 0 c.use");
        server.run("Alex c help");
        server.run("Ann c help");
        assertTrue(received("Alex").contains(RELOAD_LINE));
        assertTrue(received("Ann").contains("/c [username] | §7Share your coordinates to a single player"));
        // With use-permissions false only op counts, so Ann's c.admin does not show reload.
        assertFalse(received("Ann").contains(RELOAD_LINE));
        server.run("Ann c reload");
        assertEquals(USAGE, last("Ann"));
        server.run("Alex c reload");
        assertEquals("§aConfig Reloaded!", last("Alex"));

        set("use-permissions", "true");
        // The console's reload confirmation shows the new setting took effect.
        assertEquals("§aConfig Reloaded!", server.console.received.get(server.console.received.size() - 1));
        // Cleared so the checks below see only what Ann gets in permission mode.
        received("Ann").clear();
        server.run("Ann c help");
        server.run("Lee c help");
        // Now c.admin grants reload while c.use alone does not.
        assertTrue(received("Ann").contains(RELOAD_LINE));
        assertFalse(received("Lee").contains(RELOAD_LINE));
        server.run("Ann c reload");
        assertEquals("§aConfig Reloaded!", last("Ann"));
        server.run("Lee c reload");
        assertEquals(USAGE, last("Lee"));
    }

    @Test
    void usePermissionsNeedsCUseAndTheConsoleMayNotShare() throws Exception {
        server.run("console c");
        // The console is refused even before permissions are enabled.
        assertTrue(server.console.received.contains("§cYou have to be a player to use this command."));

        set("use-permissions", "true");
        server.run("join Lee world 7 8 9 c.use");
        server.run("Sam c");
        // Sam lacks c.use, so the refusal is the first thing Sam receives.
        assertEquals("§cYou do not have permission to do that.", received("Sam").get(0));
        // Nothing was shared with Kim by the refused command.
        assertTrue(received("Kim").isEmpty());
        server.run("Lee c Kim");
        // Lee has c.use, and the private share carries Lee's position 7 8 9.
        assertTrue(received("Kim").get(0).contains("§eLee §7shared with you: §f7 8 9 §7in §fworld"), received("Kim").toString());
        server.console.received.clear();
        server.run("console c");
        // The console is still refused with use-permissions on.
        assertTrue(server.console.received.contains("§cYou have to be a player to use this command."));
    }

    @Test
    void anInvalidSoundIsSkippedWithAWarningForAdmins() throws Exception {
        set("sound-notification-public", "NOT_A_SOUND");
        server.run("Alex c");
        assertTrue(received("Alex").contains(INVALID_SOUND));
        // Sam gets the message alone, because the invalid sound is skipped rather than played.
        assertEquals(1, received("Sam").size());
        server.run("Sam c");
        // Sam is neither op nor admin, so the warning is not shown to Sam.
        assertFalse(received("Sam").contains(INVALID_SOUND));
    }
}
