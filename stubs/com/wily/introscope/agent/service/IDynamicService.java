// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

public interface IDynamicService {
    void IAgentService_stopService(IAgent iAgent) throws Exception;

    int IAgentService_getServiceVersion();

    void IAgentService_startService(IAgent iAgent, Map map) throws Exception;
}
