/*
 * Uses a POFactory to create the interstitial core view, attach a listener adapter, then replay
 * pending loadAD calls; a null factory skips setup, a Throwable is logged, and access$200 with
 * true runs in finally either way.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class InterstitialAD$1$1
  implements Runnable
{
  private InterstitialAD$1 outer;
  private POFactory factory;
  
  InterstitialAD$1$1(InterstitialAD$1 outer, POFactory factory)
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
        this.outer.ad.iadView = this.factory.getIADView(this.outer.context, this.outer.appId, this.outer.posId);
        this.outer.ad.iadView.setAdListener(this.outer.ad.new ADListenerAdapter((byte) 0));
        InterstitialAD.access$200(this.outer.ad, true);
        // getAndDecrement returns the old count, so a count of 1 gives one load and leaves -1.
        while (this.outer.ad.loadCount.getAndDecrement() > 0) {
          this.outer.ad.loadAD();
        }
      }
      return;
    }
    catch (Throwable e)
    {
      GDTLogger.e("Exception while init IAD Core", e);
    }
    finally
    {
      InterstitialAD.access$200(this.outer.ad, true);
    }
  }
}
