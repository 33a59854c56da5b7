/*
 * Binds three views of the queue layout onto a QueueFragment. inject looks up each view by id
 * through the Finder, which requires the view to be present and casts it to the field's type.
 * reset nulls the same three fields, so the fragment no longer holds views that have been torn
 * down.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class QueueFragment$$ViewInjector<T extends QueueFragment> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    target.m_QueueStatsView = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.queue_stats_layout, "field 'm_QueueStatsView'"), R.id.queue_stats_layout, "field 'm_QueueStatsView'");
    target.m_QueueStatsTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.queue_time_text, "field 'm_QueueStatsTime'"), R.id.queue_time_text, "field 'm_QueueStatsTime'");
    target.m_QueueStatsPos = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.queue_position_text, "field 'm_QueueStatsPos'"), R.id.queue_position_text, "field 'm_QueueStatsPos'");
  }

  /**
   * reset is called when the fragment's view is destroyed. After it runs, the stats fields stay
   * null until inject runs again.
   */
  @Override public void reset(T target) {
    target.m_QueueStatsView = null;
    target.m_QueueStatsTime = null;
    target.m_QueueStatsPos = null;
  }
}
