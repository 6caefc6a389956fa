/*
 * Finds the Docker container id of the current process on Linux and reports it to the agent.
 * IAgentService_startService stores the agent, registers the enabled property, then calls
 * startDockerWorker, which runs findContainerID to fill fContainerId from /proc/self/cgroup. If an
 * id is found, a daemon scheduler adds it to a string accumulator every hour, and a trace listener
 * writes it onto each transaction trace component. The static fEnabled flag is set through the
 * configuration property and read only by the hourly task. Stopping the service shuts the
 * scheduler down.
 */
package com.ca.apm.introscope.extension.docker;

import com.ca.apm.introscope.extension.ICloudConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.IEventListener;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.introscope.agent.stat.DataAccumulatorFactory;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.BooleanConfigurationProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DockerService implements ICloudConstants, IDynamicService {

    private static final String KDockerServiceEnabled = "com.wily.introscope.agent.docker.enabled";
    private static final Boolean KDockerServiceDefaultValue = true;
    /**
     * Static, so all instances share it; only SendDockerIDMetrics.run reads it, and the trace
     * listener ignores it.
     */
    private static boolean fEnabled = true;

    private IAgent fAgent = null;
    private DataAccumulatorFactory sDaf;
    /**
     * An empty string means no container was found; startService sets it to "" before the lookup
     * so the isEmpty check never sees null.
     */
    private String fContainerId;
    private Module kModule = new Module("DockerService");
    private ScheduledExecutorService fExecutor;
    private Runnable fWorker;

    private class DockerServiceEnabledProperty extends BooleanConfigurationProperty {
        private DockerServiceEnabledProperty() {
            // Reads fAgent, so this property can be built only after startService has assigned the
            // agent.
            super(KDockerServiceEnabled, KDockerServiceDefaultValue, "Docker Service Enabled", true, false, fAgent.IAgent_getModuleFeedback(), kModule, fAgent.IAgent_getStringLocalizer());
        }

        public void set(Object newValue) {
            fEnabled = (Boolean) newValue;
        }
    }

    private class SendDockerIDMetrics implements Runnable {
        private SendDockerIDMetrics() {
            if (fAgent != null && sDaf != null) {
                sDaf = fAgent.IAgent_getDataAccumulatorFactory();
                sDaf.safeGetStringEveryEventDataAccumulator("Host:Container ID").IStringEveryEventDataAccumulator_addString(fContainerId);
            }
        }

        @Override
        public void run() {
            // A disabled flag skips the update but leaves the task scheduled, so re-enabling
            // resumes at the next hourly run.
            if (!fEnabled) return;
            fAgent.IAgent_getModuleFeedback().debug("Updating DockerID metrics with " + fContainerId);
            sDaf = fAgent.IAgent_getDataAccumulatorFactory();
            sDaf.safeGetStringEveryEventDataAccumulator("Host:Container ID").IStringEveryEventDataAccumulator_addString(fContainerId);
        }
    }

    private class DockerTraceEventListener implements IEventListener {
        @Override
        public void noticeEvent(TransactionComponentData transactionComponentData) {
            fAgent.IAgent_getModuleFeedback().debug(kModule, "Decorating TTPlugin.globalAttribute.containerId with " + fContainerId);
            // Runs for every post-processed trace component, tagging it with the id under this
            // parameter key.
            transactionComponentData.setParameterValue("TTPlugin.globalAttribute.containerId", fContainerId);
        }
    }

    private boolean startDockerWorker() {

        findContainerID();

        // Empty when the command failed, threw, or no cgroup line gave a 64-character id; no
        // scheduler or listener is created then.
        if (fContainerId.isEmpty()) {
            return false;
        }

        // Daemon threads keep this scheduler from holding the JVM open at shutdown.
        fExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setDaemon(true);
                return thread;
            }
        });

        fWorker = new DockerService.SendDockerIDMetrics();
        // Initial delay 0 records the id at once, then once every hour.
        fExecutor.scheduleAtFixedRate(fWorker, 0, 1, TimeUnit.HOURS);
        fAgent.IAgent_getModuleFeedback().info(kModule, "Docker Service Daemon thread started");
        fAgent.addTransactionTraceEventPostProcessor(new DockerTraceEventListener());
        fAgent.IAgent_getModuleFeedback().info(kModule, "Trace event listener registered successfully");
        return true;
    }

    private void findContainerID() {
        final String[] kCommand = {"cat", "/proc/self/cgroup"};

        BufferedReader buffer;
        String line = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(kCommand);
            // Waits for cat to exit so exitValue can be checked; a non-zero exit returns with the
            // id still empty.
            p.waitFor();

            fAgent.IAgent_getModuleFeedback().debug(kModule, " Execution of command " + Arrays.toString(kCommand) + " returns " + p.exitValue());

            if (p.exitValue() != 0) {
                return;
            }

            buffer = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            int index, length;
            while ((line = buffer.readLine()) != null) {
                fAgent.IAgent_getModuleFeedback().debug(kModule, " Got the line " + line);
                if (!line.isEmpty()) {
                    // With no slash, lastIndexOf gives -1, so index becomes 0 and the whole line
                    // is used; index equals length when the line ends in a slash.
                    index = line.lastIndexOf('/') + 1;
                    length = line.length();

                    if (index != -1 && index != length) {
                        // Example: "12:cpu:/docker/<64 hex chars>" yields the hex id directly,
                        // while ".../docker-<id>.scope" is reduced to the id by the next two
                        // replacements.
                        fContainerId = line.substring(index, length);
                        fContainerId = fContainerId.replaceAll("docker-", "");
                        fContainerId = fContainerId.replaceAll(".scope", "");

                        // Only a 64-character result is kept and ends the scan; anything else is
                        // cleared and the next line is tried, so the first match wins.
                        if (fContainerId.length() == 64) {
                            fAgent.IAgent_getModuleFeedback().info(kModule, " Got the containerId " + fContainerId);
                            break;
                        } else {
                            fContainerId = "";
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a non-zero exit.
            if (p != null) p.destroy();
        }
    }

    private boolean isLinux() {
        String operatingSystem = System.getProperty("os.name").toLowerCase();
        // Matches "linux" and any name containing "nix"; on other systems startService returns
        // before touching the agent.
        return operatingSystem.contains("nix") || operatingSystem.contains("nux");
    }

    @Override
    public void IAgentService_stopService(IAgent iAgent) throws Exception {
        // Null when startService returned early or found no container, so there is nothing to
        // stop.
        if (fExecutor != null) fExecutor.shutdownNow();
    }

    @Override
    public int IAgentService_getServiceVersion() {
        return 2;
    }

    @Override
    public void IAgentService_startService(IAgent iAgent, Map map) throws Exception {
        if (!this.isLinux()) return;//Do nothing

        fAgent = iAgent;
        fContainerId = "";
        fAgent.IAgent_getModuleFeedback().info(kModule, "Starting DockerService...");
        fAgent.IAgent_getConfigurationManager().add(new DockerServiceEnabledProperty(), true);

        if (startDockerWorker()) {
            fAgent.IAgent_getModuleFeedback().info(kModule, "Done Starting DockerService");
        } else {
            fAgent.IAgent_getModuleFeedback().info(kModule, "Shutting down DockerService as this process is not running within a Docker container");
        }
    }
}
