package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.AdView;

import engine.app.ads.FacebookBannerLoader;
import engine.app.analytics.AnalyticsLogger;
import engine.app.listener.AppAdsListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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

    @Test
    public void bannerLoadedAgainIsHandedOverAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> loaded = new ArrayList<>();
        AdView banner = FacebookBannerLoader.load(activity, "banner", new AppAdsListener() {
            @Override
            public void onAdLoaded(View adView) {
                loaded.add(adView);
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailed() {
            }
        });
        ShadowLooper.idleMainLooper();
        banner.loadAd();
        ShadowLooper.idleMainLooper();
        assertEquals(2, loaded.size());
        assertEquals(loaded.get(1), banner.getParent());
    }
}
