// Part of the stand-in for the AnalytiAll analytics SDK (see AnalytiAll.java).
package com.analytiall.analytics;

import java.util.Map;

public interface EventListener {

    void onLogEvent(String key);

    void onLogEvent(String key, Map<String, String> params);

    void logTimedEvent(String key);

    void logTimedEvent(String key, Map<String, String> params);

    void onEndTimedEvent(String key);
}
