// Stand-in for the monitoring agent's API: only what DockerService calls.
package com.wily.introscope.agent;

import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;

public interface IEventListener {
    void noticeEvent(TransactionComponentData transactionComponentData);
}
