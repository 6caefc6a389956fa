// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.agent;

public class StringLocalizer {
}
