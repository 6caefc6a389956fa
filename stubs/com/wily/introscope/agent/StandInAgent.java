// Stand-in for the monitoring agent: the example that plays the agent's part for DockerService.
package com.wily.introscope.agent;

import com.ca.apm.introscope.extension.docker.DockerService;
import com.wily.introscope.agent.stat.DataAccumulatorFactory;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.Feedback;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInAgent implements IAgent {
    private final Feedback feedback = new Feedback();
    private final StringLocalizer localizer = new StringLocalizer();
    private final DataAccumulatorFactory accumulators = new DataAccumulatorFactory();
    private final ConfigurationManager configuration = new ConfigurationManager();
    public final List<IEventListener> postProcessors = new CopyOnWriteArrayList<>();

    public Feedback IAgent_getModuleFeedback() {
        return feedback;
    }

    public StringLocalizer IAgent_getStringLocalizer() {
        return localizer;
    }

    public DataAccumulatorFactory IAgent_getDataAccumulatorFactory() {
        return accumulators;
    }

    public ConfigurationManager IAgent_getConfigurationManager() {
        return configuration;
    }

    public void addTransactionTraceEventPostProcessor(IEventListener listener) {
        postProcessors.add(listener);
    }

    /** Waits up to three seconds for the metric's first report; returns its value, or null. */
    public String awaitMetric(String metricName) throws InterruptedException {
        DataAccumulatorFactory.StringEveryEventDataAccumulator metric = accumulators.safeGetStringEveryEventDataAccumulator(metricName);
        for (int i = 0; i < 30 && metric.value == null; i++) {
            Thread.sleep(100);
        }
        return metric.value;
    }

    /** Passes a new trace through every post-processor and returns it. */
    public TransactionComponentData postProcess() {
        TransactionComponentData trace = new TransactionComponentData();
        for (IEventListener listener : postProcessors) {
            listener.noticeEvent(trace);
        }
        return trace;
    }

    public static void main(String[] args) throws Exception {
        StandInAgent agent = new StandInAgent();
        DockerService service = new DockerService();
        System.out.println("Service version " + service.IAgentService_getServiceVersion());
        service.IAgentService_startService(agent, new HashMap<>());
        agent.awaitMetric("Host:Container ID");
        System.out.println("Trace parameters " + agent.postProcess().parameters);
        service.IAgentService_stopService(agent);
    }
}
