// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.util.properties.hot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationManager {
    public final Map<String, BooleanConfigurationProperty> properties = new ConcurrentHashMap<>();

    /** Keeps the property and applies the agent's setting of its key (a Java system property), if given. */
    public void add(BooleanConfigurationProperty property, boolean option) {
        properties.put(property.key, property);
        String value = System.getProperty(property.key);
        if (value != null) set(property.key, value);
    }

    /** Changes a setting while the agent runs. */
    public void set(String key, String value) {
        properties.get(key).set(Boolean.valueOf(value));
    }
}
