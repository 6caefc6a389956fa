// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.util.feedback;

public class Module {
    final String name;

    public Module(String name) {
        this.name = name;
    }
}
