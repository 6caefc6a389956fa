package com.ca.apm.introscope.extension.docker;

import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.stat.DataAccumulatorFactory;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.*;

public class DockerServiceTest {
    private static final String ID = "4f1c2a9e8b7d6c5f4e3d2c1b0a9f8e7d6c5b4a39281706f5e4d3c2b1a0f9e8d7";
    private static final String KEY = "com.wily.introscope.agent.docker.enabled";
    private static final String METRIC = "Host:Container ID";
    /**
     * A root-path v1 line followed by a v2 line whose path ends in docker-<ID>.scope, the form the
     * first test expects to yield ID.
     */
    private static final String IN_CONTAINER = "12:pids:/\n0::/system.slice/docker-" + ID + ".scope\n";
    private static final Path CGROUP = Paths.get("target/cgroup");

    private final StandInAgent agent = new StandInAgent();
    private final DockerService service = new DockerService();
    private final DataAccumulatorFactory.StringEveryEventDataAccumulator metric =
            agent.IAgent_getDataAccumulatorFactory().safeGetStringEveryEventDataAccumulator(METRIC);

    private void start(String cgroup) throws Exception {
        // Written before starting so the text is in place when the service starts;
        // Files.writeString fails if the target directory does not exist.
        Files.writeString(CGROUP, cgroup);
        service.IAgentService_startService(agent, new HashMap<>());
    }

    private Object field(String name) throws Exception {
        Field field = DockerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    @Test
    public void inContainerReportsAndStampsTheId() throws Exception {
        start(IN_CONTAINER);
        assertNotNull(agent.IAgent_getConfigurationManager().properties.get(KEY));
        assertEquals(ID, agent.awaitMetric(METRIC));
        assertEquals(ID, agent.postProcess().parameters.get("TTPlugin.globalAttribute.containerId"));
    }

    @Test
    public void outsideContainerStartsNothing() throws Exception {
        // No line has the in-container form: one has no colon fields, one has a bare root path,
        // one has an id one character short.
        start("no slash\n0::/\n\n4:memory:/" + ID.substring(1) + "\n");
        Files.delete(CGROUP); // cat then exits non-zero
        service.IAgentService_startService(agent, new HashMap<>());
        assertTrue(agent.postProcessors.isEmpty());
        assertNull(metric.value);
    }

    @Test
    public void hotSettingSkipsTicksWhileFalse() throws Exception {
        start(IN_CONTAINER);
        agent.awaitMetric(METRIC);
        // Cleared so the asserts below see only what the hand-run ticks write.
        metric.value = null;
        Runnable worker = (Runnable) field("fWorker");
        agent.IAgent_getConfigurationManager().set(KEY, "false");
        worker.run();
        assertNull(metric.value);
        agent.IAgent_getConfigurationManager().set(KEY, "true");
        worker.run();
        assertEquals(ID, metric.value);
    }

    @Test
    public void stopEndsTheWorker() throws Exception {
        start(IN_CONTAINER);
        service.IAgentService_stopService(agent);
        assertTrue(((ScheduledExecutorService) field("fExecutor")).isShutdown());
    }

    @Test
    public void nonLinuxStartDoesNothing() throws Exception {
        String os = System.getProperty("os.name");
        // Restored in finally because system properties are shared by the whole JVM and every
        // later test.
        System.setProperty("os.name", "Windows 11");
        try {
            start(IN_CONTAINER);
        } finally {
            System.setProperty("os.name", os);
        }
        assertTrue(agent.IAgent_getConfigurationManager().properties.isEmpty());
    }
}
