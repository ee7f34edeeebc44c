/*
 * Turns one catalog, the configured web views, podcast modules and appendix cards, and the YouTube
 * and RSS lists into RecyclerView cards. A subclass sets the order by building a list of KioskItem
 * entries, each pairing a view type with an index into the matching list. That list is built
 * lazily on first use and then drives the item count, the view types and the binding. Web views
 * get a half-screen-tall WebView holder of their own, while every other type inflates the shared
 * kiosk card and fills its text and image. Category cards keep their expanded state in their
 * KioskItem, flip it on click, and report collapses to the listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A kiosk tab's cards. Types: 1/12 front page, 5 YouTube, 10 demo, 15/16 top story, 17 RSS
 * category, 18 appendix, 19 ad, 20 podcast, and those below.
 */
public abstract class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> {
  /**
   * Named types that the subclass uses in its position list; the other types are bare numbers
   * matched in onBindViewHolder.
   */
  public static final int TEASER_TYPE = 2;
  public static final int RSS_TYPE = 3;
  public static final int WEB_VIEW_TYPE = 4;
  public static final int CATEGORY_LIST_TYPE = 6;

  protected final LayoutInflater mInflater;
  protected final Resources mResources;
  protected final KioskContentFactory mKioskContentFactory;
  protected final ProvisionalKt.ProvisionalItem mProvisional;
  /**
   * Only type 10 cards dereference this, and only types 15 and 16 dereference mProvisional's top
   * story, so those types must be listed only when that data exists.
   */
  protected final ProvisionalKt.ProvisionalItem mDemoProvisional;
  protected final boolean mIsFirstKioskTab;
  protected final List<Teaser> mTeasers;
  protected final List<FullRSS> mRssItems;
  protected final List<YoutubeContentItem> mListOfYoutubeItems;
  /** The teasers' and the RSS items' categories, in category layout only. */
  protected List<String> mCategories;
  /**
   * Null outside category layout, like mCategories; type 17 cards read it.
   */
  protected List<String> mRssCategories;
  protected final List<String> mWebViewUrls;
  protected final List<JSONObject> mPodcastModules;
  /**
   * Kept as the raw array; its entries are read with optJSONObject at bind time.
   */
  protected final JSONArray mAppendixCards;
  protected final int frontPageType;
  /** Built on first use, as a subclass's fields are not set during this constructor. */
  protected List<KioskItem> mPositionTypeList;
  private final OnListCollapsedListener mCollapsedListener;

  public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers,
      List<YoutubeContentItem> youtubeItems, List<FullRSS> rssItems, boolean isFirstKioskTab,
      ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionUnderCoverCard,
      OnListCollapsedListener collapsedListener) {
    mInflater = LayoutInflater.from(activity);
    mResources = activity.getResources();
    mKioskContentFactory = new KioskContentFactory(provisional);
    mProvisional = provisional;
    mTeasers = teasers;
    mListOfYoutubeItems = youtubeItems;
    mRssItems = rssItems;
    mIsFirstKioskTab = isFirstKioskTab;
    mDemoProvisional = demoProvisional;
    mCollapsedListener = collapsedListener;
    // 12 when sections go under the cover card, else 1; the switch below handles neither type.
    frontPageType = isSectionUnderCoverCard ? 12 : 1;
    JSONObject config = AppConfig.getInstance().getSettings().getJson();
    // Missing arrays become empty lists, so a subclass can use their sizes without null checks.
    mWebViewUrls = list(config.optJSONArray("kiosk_web_views"));
    mPodcastModules = list(config.optJSONArray("podcast_modules"));
    mAppendixCards = config.optJSONArray("appendix_cards");
    if (Application.isCategoryLayout()) {
      // distinct keeps first-seen order: teasers in categories A, B, A give [A, B].
      mCategories = teasers.stream().map(teaser -> teaser.category).distinct().collect(Collectors.toList());
      mRssCategories = rssItems.stream().map(FullRSS::getCategory).distinct().collect(Collectors.toList());
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> List<T> list(JSONArray array) {
    List<T> list = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      // The cast is unchecked; an element's real type is checked only where it is used as T.
      list.add((T) array.opt(i));
    }
    return list;
  }

  public abstract List<KioskItem> buildPositionTypeMap();

  /**
   * Lazy so that buildPositionTypeMap runs after the subclass's constructor; the result is then
   * reused until a subclass clears mPositionTypeList.
   */
  private List<KioskItem> positions() {
    if (mPositionTypeList == null) {
      mPositionTypeList = buildPositionTypeMap();
    }
    return mPositionTypeList;
  }

  @Override
  public int getItemCount() {
    return positions().size();
  }

  @Override
  public int getItemViewType(int position) {
    return positions().get(position).type;
  }

  /**
   * Returns the next index, so a builder can chain index = addTeaserCard(index, list) to walk
   * through the teasers 0, 1, 2 and on.
   */
  private int addCard(int type, int index, List<KioskItem> list) {
    list.add(new KioskItem(type, index));
    return index + 1;
  }

  public int addTeaserCard(int index, List<KioskItem> list) {
    return addCard(TEASER_TYPE, index, list);
  }

  public int addRssCard(int index, List<KioskItem> list) {
    return addCard(RSS_TYPE, index, list);
  }

  public int addWebViewCard(int index, List<KioskItem> list) {
    return addCard(WEB_VIEW_TYPE, index, list);
  }

  /** The list card of the category at index; the only category's card starts expanded. */
  public void addCategoryListCard(int index, List<KioskItem> list, boolean onlyOne) {
    // Unlike the other add methods this returns no next index, so the caller advances it.
    list.add(new KioskItem(CATEGORY_LIST_TYPE, index, onlyOne));
  }

  /** The position of the category's list card, or -1 when there is none. */
  public int getPositionOfCategoryCard(String category) {
    // A linear scan over all cards; it reads mCategories, which is set only in category layout.
    for (int i = 0; i < positions().size(); i++) {
      KioskItem item = positions().get(i);
      if (item.type == CATEGORY_LIST_TYPE && mCategories.get(item.index).equals(category)) {
        return i;
      }
    }
    return -1;
  }

  protected void setFullSpan(RecyclerView.ViewHolder holder) {
    // Only a staggered grid has a full-span flag; with any other layout manager this does nothing.
    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
    if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
      ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == WEB_VIEW_TYPE) {
      WebView webView = new WebView(parent.getContext());
      // Half the display height in pixels: on a 2000px-tall screen each web view is 1000px high.
      webView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          mResources.getDisplayMetrics().heightPixels / 2));
      return new ViewHolder(webView);
    }
    // All other types share one card layout, so the bind below fills card_text and card_image for
    // each of them.
    return new ViewHolder(mInflater.inflate(R.layout.kiosk_card, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    KioskItem item = positions().get(position);
    String text;
    String image = null;
    // 0 means no placeholder, and showImage then clears the image view.
    int placeholder = 0;
    switch (item.type) {
      case WEB_VIEW_TYPE:
        ((WebView) holder.itemView).loadUrl(mWebViewUrls.get(item.index));
        return;
      case CATEGORY_LIST_TYPE:
        bindCategoryList(holder, item);
        return;
      case 5:
        text = mListOfYoutubeItems.get(item.index).getName();
        break;
      case 10:
        text = mDemoProvisional.getTitle() + " " + mDemoProvisional.getPublicationDate();
        image = mDemoProvisional.getCoverImageUrl();
        placeholder = R.drawable.cover_placeholder;
        break;
      case 15:
      case 16:
        // These types need mProvisional to have a top story; the card spans all columns.
        text = mProvisional.getTopStory().title + "\n" + mProvisional.getTopStory().text;
        image = mProvisional.getTopStory().imageUrl;
        setFullSpan(holder);
        break;
      case 17:
        text = mRssCategories.get(item.index);
        for (FullRSS rss : mRssItems) {
          // Appends each matching RSS name on its own line: items a(News), b(Sport), c(News) give
          // "News\na\nc" on the News card.
          text += rss.getCategory().equals(mRssCategories.get(item.index)) ? "\n" + rss.getName() : "";
        }
        break;
      case 18:
        JSONObject card = mAppendixCards.optJSONObject(item.index);
        // optString gives empty strings for missing fields, so a bare entry shows only a newline.
        text = card.optString("title") + "\n" + card.optString("text");
        break;
      case 19:
        // Stand-in for the ad service (not part of this app): it names the ad template.
        text = mResources.getString(R.string.kiosk_dfp_template);
        break;
      case 20:
        text = mPodcastModules.get(item.index).optString("title");
        break;
      case TEASER_TYPE:
        text = mTeasers.get(item.index).title + "\n" + mTeasers.get(item.index).text;
        image = mTeasers.get(item.index).imageUrl;
        break;
      case RSS_TYPE:
        text = mRssItems.get(item.index).getName();
        break;
      default:
        // Unhandled types, the front-page types 1 and 12 among them, leave the holder as it was
        // inflated.
        return;
    }
    ((TextView) holder.itemView.findViewById(R.id.card_text)).setText(text);
    showImage(holder.itemView.findViewById(R.id.card_image), image, placeholder);
  }

  /** A category's card lists its teasers while expanded; a click collapses or expands it. */
  private void bindCategoryList(ViewHolder holder, KioskItem item) {
    String category = mCategories.get(item.index);
    StringBuilder text = new StringBuilder(category);
    for (Teaser teaser : mTeasers) {
      // An expanded card lists the category's teaser titles in teaser order, and a collapsed card
      // shows only the name.
      if (item.expanded && teaser.category.equals(category)) {
        text.append("\n").append(teaser.title);
      }
    }
    ((TextView) holder.itemView.findViewById(R.id.card_text)).setText(text);
    // The listener holds this bind's item and holder; each rebind replaces it, so a click always
    // acts on the card's current item.
    holder.itemView.setOnClickListener(view -> {
      item.expanded = !item.expanded;
      // The position is read at click time, so the rebind reaches the card where it is now.
      notifyItemChanged(holder.getAdapterPosition());
      // Only a collapse is reported, with the category name, and only when a listener was given.
      if (!item.expanded && mCollapsedListener != null) {
        mCollapsedListener.onListCollapsed(category);
      }
    });
  }

  /** The image at url, with the placeholder (0: none) until it loads. */
  static void showImage(ImageView view, String url, int placeholder) {
    // Set first so a recycled view drops its old image at once; Glide then replaces it, and the
    // placeholder stays when url is null or empty.
    view.setImageResource(placeholder);
    if (!TextUtils.isEmpty(url)) {
      Glide.with(view).load(url).placeholder(placeholder).into(view);
    }
  }

  /** A card: its type, its item's index, and whether it is expanded (category lists). */
  public static class KioskItem {
    public final int type;
    public final int index;
    /**
     * Mutable: a click on the category card flips it, and binding reads it.
     */
    public boolean expanded;

    public KioskItem(int type, int index) {
      this(type, index, false);
    }

    public KioskItem(int type, int index, boolean expanded) {
      this.type = type;
      this.index = index;
      this.expanded = expanded;
    }
  }
}
