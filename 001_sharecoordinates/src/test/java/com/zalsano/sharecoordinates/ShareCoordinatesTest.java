/*
 * Drives the ShareCoordinates plug-in end to end. Each test starts from an emptied plugins folder,
 * loads the plug-in into a StandInServer and joins three players. It then types commands as text
 * lines through server.run, "join name world x y z" followed by op or permission names, and "name
 * c args" or "console c args". Checks read what each player or the console received. set edits
 * config.yml on disk and reloads it from the console, so a test can change one setting mid-run,
 * while load starts a new server on the same folder without wiping it.
 */
package com.zalsano.sharecoordinates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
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
     * defaults; the bStats folder is created here too.
     */
    private static final File PLUGINS = new File("target/test-plugins");
    private static final File CONFIG = new File(PLUGINS, "ShareCoordinates/config.yml");
    /**
     * What the server sends when the command handler returns false, which the tests read as a
     * refused or unknown subcommand.
     */
    private static final String USAGE = "/c [player|help|reload]";
    /**
     * The help line that appears only for senders allowed to reload.
     */
    private static final String RELOAD_LINE = "/c reload | §7Reload the config";
    private static final String UPDATE = "§b§lShareCoordinates §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/share-coordinates.80632/updates";
    /**
     * Sent only to ops and admins when the configured sound name is not a Sound constant.
     */
    private static final String INVALID_SOUND = "§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.";

    private StandInServer server;
    /**
     * Kept as the concrete type so a test can set its updated field.
     */
    private ShareCoordinates plugin;

    @BeforeEach
    void start() throws Exception {
        if (PLUGINS.exists()) {
            // Deletes in reverse sorted order so files go before the directories that hold them,
            // since a directory that still has entries is not removed.
            Files.walk(PLUGINS.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        load();
        // Alex's exact position 10.5 64 -35.2 floors to block 10 64 -36, because Math.floor(-35.2)
        // is -36; being op, Alex also gets the update notice on join.
        server.run("join Alex world 10.5 64 -35.2 op");
        server.run("join Sam nether 1 2 3");
        server.run("join Kim the_end 0 0 0");
    }

    /**
     * Kept apart from start so a test can load a new server on the same folder without wiping it.
     */
    private void load() throws Exception {
        server = new StandInServer(PLUGINS);
        plugin = (ShareCoordinates) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Sets a key in the data folder's config.yml and reloads it from the console, as an owner does. */
    private void set(String key, String value) throws Exception {
        // Rewrites only a line that begins with the key and a colon, so a key missing from the
        // file is left unset and nothing changes.
        List<String> lines = Files.readAllLines(CONFIG.toPath()).stream()
                .map(line -> line.startsWith(key + ":") ? key + ": " + value : line).collect(Collectors.toList());
        Files.write(CONFIG.toPath(), lines);
        // The console may reload in either permission mode, so the new value takes effect before
        // the next command.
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
    void loadWritesTheDefaultConfigKeepsAnEditedOneAndUnloads() throws Exception {
        assertTrue(server.console.received.contains("§bShareCoordinates ON"));
        // The jar's config.yml is copied as is, so its default lines can be matched as text.
        assertTrue(Files.readAllLines(CONFIG.toPath()).contains("cooldown-commands-seconds: 10"));
        assertTrue(new File(PLUGINS, "bStats/config.yml").exists());
        set("send-public-message", "Edited");
        server.stop();
        assertTrue(server.console.received.contains("§cShareCoordinates OFF"));

        // The folder is not wiped here, so the plug-in finds the edited file and must keep it
        // rather than copy its defaults over it.
        load();
        server.run("join Alex world 0 0 0");
        server.run("Alex c");
        // Alex joined without op this time, so no update notice comes first and the last line is
        // the sender's confirmation, taken from send-public-message.
        assertEquals("Edited", last("Alex"));
    }

    @Test
    void shareWithEveryoneSendsTheClickableMessageAndASoundToEachOtherPlayer() throws Exception {
        server.run("Alex c");
        for (String name : new String[] {"Sam", "Kim"}) {
            String message = received(name).get(0);
            // X: 10 Y: 64 Z: -36 is Alex's position floored, with -35.2 going down to -36.
            assertTrue(message.contains("§eAlex §7is at §fX: 10 Y: 64 Z: -36 §7in §fworld"), message);
            assertTrue(message.contains("{\"action\":\"run_command\",\"value\":\"/msg Alex " + name + " got your coordinates, thanks!\"}"), message);
            assertTrue(message.contains("{\"text\":\"§7Click to thank the sender\"}"), message);
            // Exactly the chat component and the sound line, with no update notice, because
            // neither Sam nor Kim is op.
            assertEquals(2, received(name).size());
            assertEquals("sound BLOCK_NOTE_BLOCK_PLING", received(name).get(1));
        }
        // Alex's own list holds the join-time update notice and then the confirmation, with no
        // copy of the share.
        assertEquals(UPDATE, received("Alex").get(0));
        assertEquals("§aYou shared your coordinates with everyone.", received("Alex").get(1));
        assertEquals(2, received("Alex").size());

        set("player-command-click-message", "''");
        server.run("Sam c");
        assertTrue(received("Alex").contains("§8[§x§0§0§c§8§f§fCoords§8] §eSam §7is at §fX: 1 Y: 2 Z: 3 §7in §fnether"));
    }

    @Test
    void shareWithOnePlayerReachesOnlyThemAndAnUnknownNameIsReported() {
        server.run("Alex c Nobody");
        assertEquals("§8[§x§0§0§c§8§f§fCoords§8] §cPlayer §eNobody §cis not online.", last("Alex"));

        // Lower-case sam still reaches Sam, because the server looks names up ignoring case.
        server.run("Alex c sam");
        assertTrue(received("Sam").get(0).contains("§eAlex §7shared with you: §fX: 10 Y: 64 Z: -36 §7in §fworld"));
        assertTrue(received("Sam").get(0).contains("\"value\":\"/msg Alex Sam got your coordinates, thanks!\""));
        assertEquals("sound ENTITY_EXPERIENCE_ORB_PICKUP", last("Sam"));
        assertEquals("§aYou shared your coordinates with §eSam§a.", last("Alex"));
        // Kim got neither the message nor a sound.
        assertTrue(received("Kim").isEmpty());
    }

    @Test
    void cooldownBlocksSharingUntilItEndsOrThePlayerLeaves() throws Exception {
        set("cooldown-commands-seconds", "60");
        server.run("Alex c");
        server.run("Alex c Sam");
        List<String> alex = received("Alex");
        // The remaining time reads 60 or 59, depending on whether a second ticked between the two
        // commands; the refusal is followed by the usage line.
        assertTrue(alex.get(alex.size() - 2).matches("§cWait §e(60|59) §cseconds before you share again\\."), alex.toString());
        assertEquals(USAGE, last("Alex"));
        server.run("Alex c");
        // Still only the first share's message and sound.
        assertEquals(2, received("Sam").size());

        server.run("quit Alex");
        Thread.sleep(1500);
        server.run("join Alex world 10.5 64 -35.2 op");
        // Leaving clears the cooldown: after rejoining, Alex shares again although far less than
        // 60 seconds have passed.
        server.run("Alex c");
        assertEquals(4, received("Sam").size());

        set("cooldown-commands-seconds", "1");
        // With the cooldown lowered to 1 second, waiting 2.3 seconds lets the share through,
        // bringing Sam to three messages and three sounds.
        Thread.sleep(2300);
        server.run("Alex c Sam");
        assertEquals(6, received("Sam").size());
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
        // The console received the reload confirmation, which shows that set took effect.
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
        assertTrue(server.console.received.contains("§cYou must be a player to use this command."));

        set("use-permissions", "true");
        server.run("join Lee world 7 8 9 c.use");
        server.run("Sam c");
        // Sam lacks c.use, so the refusal is the first thing Sam receives and nothing is shared.
        assertEquals("§cYou do not have permission to do that.", received("Sam").get(0));
        assertFalse(received("Kim").stream().anyMatch(message -> message.contains("is at")));
        server.run("Lee c");
        // Lee has c.use and shares 7 8 9 with everyone, Kim included.
        assertTrue(received("Kim").get(0).contains("X: 7 Y: 8 Z: 9"), received("Kim").toString());
        assertTrue(received("Kim").get(0).contains("\"value\":\"/msg Lee Kim got your coordinates, thanks!\""));
        server.console.received.clear();
        server.run("console c");
        // The console is still refused with use-permissions on.
        assertTrue(server.console.received.contains("§cYou must be a player to use this command."));
    }

    @Test
    void hexColoursOnlyOnServersFrom116On() {
        server.run("Alex c");
        // With no version property set, the prefix carries the §x colour form.
        assertTrue(received("Sam").get(0).contains("§8[§x§0§0§c§8§f§fCoords§8] "));
        // The property is cleared in finally so later tests run with the default version even if
        // the command throws.
        System.setProperty("server.version", "git-Spigot-1.12.2 (MC: 1.12.2)");
        try {
            server.run("Sam c");
        } finally {
            System.clearProperty("server.version");
        }
        // Index 2 comes after the update notice and Alex's own confirmation; on this version the
        // prefix keeps its #-form text.
        assertTrue(received("Alex").get(2).contains("§8[#00c8ffCoords§8] §eSam"), received("Alex").toString());
    }

    @Test
    void updateNoticeGoesToOpsAndAdminsOnJoinUntilTheVersionMatches() {
        assertEquals(UPDATE, received("Alex").get(0));
        assertTrue(received("Sam").isEmpty());
        server.run("join Ann world 0 0 0 c.admin");
        assertEquals(UPDATE, last("Ann"));
        // Once updated is true, joining ops get no notice.
        plugin.updated = true;
        server.run("join Bob world 0 0 0 op");
        assertTrue(received("Bob").isEmpty());
    }

    @Test
    void soundsCanBeOffAndAnInvalidOneIsSkippedWithAWarningForAdmins() throws Exception {
        set("use-sounds", "false");
        server.run("Kim c");
        // With sounds off, Sam receives the message alone.
        assertEquals(1, received("Sam").size());

        set("use-sounds", "true");
        set("sound-notification-public", "NOT_A_SOUND");
        server.run("Alex c");
        assertTrue(received("Alex").contains(INVALID_SOUND));
        // Sam's second line is this message only, because the invalid sound is skipped, not
        // played.
        assertEquals(2, received("Sam").size());
        server.run("Sam c");
        // Sam is neither op nor admin, so the warning is not shown to Sam.
        assertFalse(received("Sam").contains(INVALID_SOUND));
    }
}
