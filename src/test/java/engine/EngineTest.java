package engine;

import static org.junit.Assert.assertTrue;

import engine.app.analytics.AnalyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void eventReachesAnalyticsWithPrefixAndParameter() {
        AnalyticsLogger.logEvent(RuntimeEnvironment.getApplication(), "open");
        AnalyticsLogger.logEventDetailed(RuntimeEnvironment.getApplication(), "Update", "pkg", "com.example.a");
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("logEvent AN_FIREBASE_open Bundle[{open=open}]"));
        assertTrue(log, log.contains("logEvent AN_FIREBASE_Update Bundle[{pkg=com.example.a}]"));
    }
}
