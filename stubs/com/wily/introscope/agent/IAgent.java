// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.agent;

import com.wily.introscope.agent.stat.DataAccumulatorFactory;
import com.wily.util.feedback.Feedback;
import com.wily.util.properties.hot.ConfigurationManager;

public interface IAgent {
    Feedback IAgent_getModuleFeedback();

    StringLocalizer IAgent_getStringLocalizer();

    DataAccumulatorFactory IAgent_getDataAccumulatorFactory();

    ConfigurationManager IAgent_getConfigurationManager();

    void addTransactionTraceEventPostProcessor(IEventListener listener);
}
