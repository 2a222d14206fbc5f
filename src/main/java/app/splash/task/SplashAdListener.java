package app.splash.task;

import com.obnotro.tiktok.fans.ui.splash.SplashV2Activity;

/**
 * a() and b() both finish the activity after 3000 ms; c() and d() do nothing.
 */
public class SplashAdListener extends g.g.b.c.a.g0.c{
    public final SplashV2Activity activity;
    public SplashAdListener(SplashV2Activity activity){
        this.activity = activity;
    }
    @Override
    public void a() {
        new FinishActivityTimer(this, 3000L, 3000L).start();
    }

    @Override
    public void b(g.g.b.c.a.a error) {
        new FinishActivityDelayTimer(this, 3000L, 3000L).start();
    }

    @Override
    public void c() {
    }

    @Override
    public void d(g.g.b.c.a.g0.a ad) {
    }
}
