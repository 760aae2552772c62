// Stand-in for the host (Minecraft/NeoForge): reads lines from standard input and runs them in the host
// ("/command", "tick N", "key NAME", "hud", "screen", "render", "quit"), printing what each produced.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class HostRunner {
    private HostRunner() {}

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("host.gameDir", args[0]);
        Host host = Host.start();
        System.out.println("[Host] started; player " + host.player.getGameProfile().getName() + " logged in");
        for (String m : host.newMessages()) System.out.println("[msg] " + m);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            System.out.print(host.runLine(line));
            System.out.flush();
        }
        host.server.getPlayerList().remove(host.player);
    }
}
