// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.util.properties.hot;

import com.wily.introscope.agent.StringLocalizer;
import com.wily.util.feedback.Feedback;
import com.wily.util.feedback.Module;

public abstract class BooleanConfigurationProperty {
    final String key;

    public BooleanConfigurationProperty(String key, Boolean defaultValue, String displayName, boolean option1, boolean option2,
                                        Feedback feedback, Module module, StringLocalizer localizer) {
        this.key = key;
    }

    public abstract void set(Object newValue);
}
