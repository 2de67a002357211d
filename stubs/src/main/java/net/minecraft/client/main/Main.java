// Stand-in for Minecraft's client entry point: runs the dev host on lines from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {
    }

    /**
     * Ignores its arguments, unlike the game's launcher.
     */
    public static void main(String[] args) throws Exception {
        DevHost host = DevHost.start();
        System.out.print(host.run(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            System.out.print(host.run(line));
        }
        System.exit(0);
    }
}
