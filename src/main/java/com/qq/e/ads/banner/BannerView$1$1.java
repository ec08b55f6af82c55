/*
 * Uses a POFactory to build the banner's core view, wire a listener adapter to it, add it to the
 * banner, reapply settings stored earlier and replay queued loadAD calls; any Throwable is logged
 * and access$200 with true still runs in finally.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerView$1$1
  implements Runnable
{
  private BannerView$1 outer;
  private POFactory factory;
  
  BannerView$1$1(BannerView$1 outer, POFactory factory)
  {
    this.outer = outer;
    this.factory = factory;
  }
  
  @Override
  public void run()
  {
    try
    {
      if (this.factory != null)
      {
        this.outer.banner.bannerView = this.factory.getBannerView(this.outer.context, this.outer.adSize, this.outer.appId, this.outer.posId);
        this.outer.banner.bannerView.setAdListener(this.outer.banner.new ADListenerAdapter((byte) 0));
        this.outer.banner.addView(this.outer.banner.bannerView.getView());
        BannerView.access$200(this.outer.banner, true);
        // Fields left null were never set and are skipped; set ones go through their setters now
        // that bannerView exists.
        if (this.outer.banner.downConfirmPolicy != null) {
          this.outer.banner.setDownConfirmPilicy(this.outer.banner.downConfirmPolicy);
        }
        if (this.outer.banner.refresh != null) {
          this.outer.banner.setRefresh(this.outer.banner.refresh);
        }
        if (this.outer.banner.rollAnimation != null) {
          this.outer.banner.setRollAnimation(this.outer.banner.rollAnimation);
        }
        if (this.outer.banner.showClose != null) {
          this.outer.banner.setShowClose(this.outer.banner.showClose);
        }
        // With loadCount 2 the test sees 2, 1, 0, so loadAD runs twice and the field ends at -1.
        while (this.outer.banner.loadCount-- > 0) {
          this.outer.banner.loadAD();
        }
      }
      return;
    }
    catch (Throwable e)
    {
      GDTLogger.e("Exception while init Banner Core", e);
    }
    finally
    {
      BannerView.access$200(this.outer.banner, true);
    }
  }
}
