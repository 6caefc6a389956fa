// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.util.feedback;

public class Feedback {
    public void debug(String text) {
        System.out.println("[DEBUG] " + text);
    }

    public void debug(Module module, String text) {
        debug(module.name + ": " + text);
    }

    public void info(Module module, String text) {
        System.out.println("[INFO] " + module.name + ": " + text);
    }
}
