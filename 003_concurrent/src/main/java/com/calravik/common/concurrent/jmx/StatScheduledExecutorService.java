package com.calravik.common.concurrent.jmx;

import javax.management.MXBean;

/**
 * JMX view of a scheduled pool; waits include the scheduled delay.
 */
@MXBean
public interface StatScheduledExecutorService extends StatExecutorService {
}
