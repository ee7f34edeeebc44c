/*
 * Binds the catalogs of a grid. getItemViewType splits positions at items.size(), so the items,
 * the demo catalog and the loading flag together decide what every position holds. Catalog and
 * demo cells share one card layout and one binding, and the loading row is a bare ProgressBar.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;

import java.util.List;

/**
 * The catalog grid: a cell per catalog with its date and cover (view type 0), the demo catalog
 * after them (1), and a loading row at the end while a page loads (2, which spans the row).
 */
public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> {
  /**
   * Read live by getItemCount and getItemViewType, so whoever changes it must notify the adapter.
   */
  public List<ProvisionalKt.ProvisionalItem> items;
  private final BaseActivity activity;
  private final ProvisionalKt.ProvisionalItem demoProvisional;
  private final boolean sectionsUnderCover;
  private boolean loading;

  public KioskGridAdapter(BaseActivity activity, List<ProvisionalKt.ProvisionalItem> items,
      ProvisionalKt.ProvisionalItem demoProvisional, boolean sectionsUnderCover, boolean archiveEnabled) {
    this.activity = activity;
    this.items = items;
    this.demoProvisional = demoProvisional;
    this.sectionsUnderCover = sectionsUnderCover;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
    // The loading row appears or goes, which shifts the count by one, so the whole set is rebound.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // With 3 catalogs, a demo and a load under way there are 5 rows: catalogs at 0 to 2, the demo
    // at 3 and the loader at 4.
    return items.size() + (demoProvisional != null ? 1 : 0) + (loading ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    if (position < items.size()) {
      return 0;
    }
    // Without a demo, position items.size() is the loading row, the only other row then.
    return position == items.size() && demoProvisional != null ? 1 : 2;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 2) {
      return new ViewHolder(new ProgressBar(parent.getContext()));
    }
    return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.kiosk_card, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (getItemViewType(position) == 2) {
      // The progress bar has nothing to bind.
      return;
    }
    ProvisionalKt.ProvisionalItem item = position < items.size() ? items.get(position) : demoProvisional;
    // The date line comes first; sections follow on a new line, joined by commas, only when
    // sectionsUnderCover is set and there are any.
    String text = DateHelper.formatDate(item.getPublicationDate(), activity.getString(R.string.date_display_format));
    if (sectionsUnderCover && !item.getSections().isEmpty()) {
      text += "\n" + TextUtils.join(", ", item.getSections());
    }
    ((TextView) holder.itemView.findViewById(R.id.card_text)).setText(text);
    KioskContentAdapter.showImage(holder.itemView.findViewById(R.id.card_image), item.getCoverImageUrl(),
        R.drawable.cover_placeholder);
  }
}
