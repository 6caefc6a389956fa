// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.agent.stat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataAccumulatorFactory {
    private final Map<String, StringEveryEventDataAccumulator> accumulators = new ConcurrentHashMap<>();

    public StringEveryEventDataAccumulator safeGetStringEveryEventDataAccumulator(String metricName) {
        return accumulators.computeIfAbsent(metricName, StringEveryEventDataAccumulator::new);
    }

    public static class StringEveryEventDataAccumulator {
        private final String metricName;
        public volatile String value;

        private StringEveryEventDataAccumulator(String metricName) {
            this.metricName = metricName;
        }

        public void IStringEveryEventDataAccumulator_addString(String value) {
            System.out.println("Metric " + metricName + " = " + value);
            this.value = value;
        }
    }
}
