package com.lorradex.zac;

import android.view.View;

import com.lorradex.ml.lh;
import com.lorradex.ml.ph;
import com.lorradex.ml.qs;
import com.lorradex.ml.r;
import com.lorradex.sbv.RewardJointEndCardFrameLayout;
import com.lorradex.ub.g;
import com.lorradex.uvd.TTBaseVideoActivity;

@com.lorradex.tf.v(v = {0, 1, 190, 75})
public class zg extends v {
    public int duration = 0;

    public int skipAfter = 0;

    public boolean pending = false;

    public zg(TTBaseVideoActivity activity, qs ad) {
        super(activity, ad);
    }

    public static boolean canSkip(qs ad) {
        return g.s(ad);
    }

    @Override
    public View x() {
        return com.lorradex.xdq.c.v(activity);
    }

    @Override
    public View n() {
        // This is assigned before delegating to super.n(), which runs with the field already set.
        if (r.f(ad)) {
            endCardLayout = new RewardJointEndCardFrameLayout(activity, ad);
        }
        return super.n();
    }

    @Override
    public void s() {
        bottomBar.v(View.INVISIBLE);
        endCard.tc();
        activity.hu();
        if (r.zq(ad)) {
            bottomBar.tc(true);
        }
        // Both stay 0 until s() runs, so zg(), up() and p() treat the video as having no length
        // before that.
        duration = g.c(ad);
        skipAfter = g.lf(ad);
        if (r.f(ad)) {
            activity.lf();
        }
    }

    @Override
    public boolean qt() {
        return r.f(ad) && com.lorradex.ml.qs.s(ad);
    }

    @Override
    public int zg(boolean rewardSuccess) {
        if (r.zq(ad)) return 0;
        if (duration == 0) return 0;
        // Remaining time is min(duration, 27) minus z(), floored at 0; for example, duration 30
        // and z() 10 give 17. It is 0 when duration is still 0.
        return Math.max(0, (int) Math.min(duration, 27.0F) - z());
    }

    @Override
    public int up() {
        if (r.zq(ad)) return 0;
        if (duration == 0) return 0;
        int yp = ad.yq();
        // Caps duration scaled by ad.yq() as a percentage; for example, duration 30 and yq 50 give
        // 1500 / 100f = 15, so z() 5 leaves 10.
        return Math.max(0, (int) Math.min(duration * yp / 100f, 27) - z());
    }

    @Override
    public void o() {
        bottomBar.v(true);
        skipView.lf(View.GONE);
        if (r.v(ad)) {
            applyPlayState();
        } else {
            bottomBar.c(true);
            bottomBar.tc(ad.oa());
        }
    }

    public void applyPlayState() {
        // Any other zf() value leaves the bar and skip view unchanged.
        switch (ad.zf()) {
            case 1:
                skipView.c(View.VISIBLE);
                bottomBar.tc(ad.oa());
                if (r.f(ad)) {
                    bottomBar.c(com.lorradex.ml.qs.s(ad));
                } else {
                    bottomBar.c(com.lorradex.xvi.ni.v(ad));
                }
                break;
            case 0:
                skipView.c(View.VISIBLE);
                bottomBar.c(true);
                bottomBar.tc(ad.oa());
                break;
            case 3:
                bottomBar.c(false);
                bottomBar.tc(false);
                bottomBar.v(false, null, null, true, true);
                break;
        }
    }

    @Override
    public void ek() {
        super.ek();
        com.lorradex.uu.tc.v().v(ad);
    }

    @Override
    public void tc(boolean apk) {
        super.tc(apk);
    }

    @Override
    public void u() {
        super.u();
        activity.xx();
    }

    @Override
    public void jm() {
        super.jm();
        com.lorradex.uu.tc.v().tc(ad);
    }

    @Override
    public boolean op() {
        // Returns false whenever mu() is positive, before any other check.
        if (mu() > 0) return false;
        if (r.f(ad)) return true;
        if (ph.v(ad) != 0) return true;
        return endCard.bv();
    }

    @Override
    public void p() {
        // The branch order matters: the finished check comes first, and when skipAfter >= duration
        // no skip label is ever shown.
        if (r.zq(ad)) return;
        int second = z();
        int remaining = duration - second;
        if (second >= duration) {
            bottomBar.v(false, null, null, true, true);
            if (!r.zq(ad)) {
                activity.zq();
            }
        } else if (skipAfter >= duration) {
            bottomBar.v(false, String.valueOf(remaining), null, false, false);
        } else if (second >= skipAfter) {
            bottomBar.v(false, String.valueOf(remaining), "跳过", false, true);
        } else {
            // For example, duration 30, skipAfter 5 and second 2 show a remaining time of 28 and
            // "3s后可跳过".
            bottomBar.v(false, String.valueOf(remaining), (skipAfter - second) + "s后可跳过", false, false);
        }
        activity.s(0);
    }

    @Override
    public boolean hq() {
        return r.f(ad);
    }

    @Override
    public boolean mp() {
        return lh.j(ad);
    }

    @Override
    public com.lorradex.ss.tc.v v(qs ad, final com.lorradex.ss.n callback) {
        if (bv.c()) {
            return new com.lorradex.ss.tc.v(false, 0, "");
        }
        activity.vn();
        activity.xx();
        com.lorradex.ss.v v = new com.lorradex.ss.ek(activity, ad);
        v.v(endCard.bv());
        v.v(xx());
        return v.tc(new com.lorradex.ss.n() {
            @Override
            public void v() {
                // activity.qs() still runs when no callback is given.
                if (callback != null) callback.v();
                activity.qs();
            }

            @Override
            public void tc() {
                if (callback != null) callback.tc();
            }
        });
    }

    @Override
    public int hw() {
        return rewardType(ad);
    }

    public static int rewardType(qs ad) {
        if (r.v(ad)) {
            return 6;
        }
        return 0;
    }

    @Override
    public boolean ct() {
        return true;
    }

    @Override
    public boolean lf() {
        return false;
    }

    @Override
    public boolean xz() {
        return true;
    }
}
