// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.spec.server.transactiontrace;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionComponentData {
    public final Map<String, String> parameters = new LinkedHashMap<>();

    public void setParameterValue(String key, String value) {
        parameters.put(key, value);
    }
}
