// Stand-in for the host (Minecraft/NeoForge): reads lines from standard input and runs them in the host
// ("/command", "tick N", "key NAME", "hud", "screen", "render", "quit"), printing what each produced.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.LevelRenderer;

public final class HostRunner {
    private HostRunner() {}

    public static void main(String[] args) throws IOException {
        Host host = Host.start(new java.io.File("run"));
        System.out.println("[Host] started; player " + host.player.getGameProfile().getName() + " logged in");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = ""; line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.print(run(host, line));
            System.out.flush();
        }
        host.server.getPlayerList().remove(host.player);
    }

    /** One input line; returns the text to print, followed by the player's new messages. */
    static String run(Host host, String line) {
        StringBuilder out = new StringBuilder();
        String l = line.trim();
        String[] parts = l.split("\\s+", 2);
        try {
            if (l.startsWith("/")) host.command(l).forEach(r -> out.append(r).append('\n'));
            else if (parts[0].equals("tick")) host.tick(parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
            else if (parts[0].equals("key") && parts.length > 1) host.key(parts[1]);
            else if (l.equals("hud")) host.renderHud().strings().forEach(s -> out.append(s).append('\n'));
            else if (l.equals("screen")) {
                if (host.mc.screen == null) out.append("no screen\n");
                else {
                    out.append("screen ").append(host.mc.screen.getClass().getSimpleName()).append('\n');
                    host.renderScreen().strings().forEach(s -> out.append("  text ").append(s).append('\n'));
                    for (AbstractWidget w : host.mc.screen.children()) out.append("  widget ").append(w.getClass().getSimpleName()).append(": ").append(w.getMessage().getString()).append('\n');
                }
            } else if (l.equals("render")) {
                int boxes = LevelRenderer.LINE_BOXES.get();
                host.renderLevel();
                out.append("line boxes ").append(LevelRenderer.LINE_BOXES.get() - boxes).append('\n');
            } else if (!l.isEmpty()) out.append("unknown line: ").append(l).append('\n');
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        for (String m : host.newMessages()) out.append("[msg] ").append(m).append('\n');
        return out.toString();
    }
}
