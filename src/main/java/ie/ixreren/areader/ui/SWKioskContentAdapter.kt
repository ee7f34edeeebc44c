/*
 * Builds the ordered list of kiosk cards for one tab, then creates and binds the custom rows among
 * them. buildPositionTypeMap produces KioskItem entries. Each pairs a numeric view type with an
 * index into a source list, or -1 when there is none. onCreateViewHolder and onBindViewHolder
 * dispatch on that type and pass every other type to the library adapter. Types 1 and 12 are
 * created as TimeViewHolder, so their binding can add a formatted publication date. Type 21 is a
 * title row placed before the mixed cards whenever RSS items exist.
 */
package ie.ixreren.areader.ui

import android.view.ViewGroup
import androidx.annotation.Keep
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.ui.YoutubeContentItem
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener
import com.velrotor.reader.ui.kioskcontent.ViewHolder
import ie.ixreren.areader.R
import java.text.SimpleDateFormat
import java.util.Locale

@Keep
class SWKioskContentAdapter(
        activity: BaseActivity,
        provisional: ProvisionalItem,
        teasers: List<Teaser>,
        youtubeContentItems: List<YoutubeContentItem>,
        rssList: List<FullRSS>,
        isFirstKioskTab: Boolean, demoProvisional: ProvisionalItem?,
        isSectionUnderCoverCard: Boolean, collapsedListener: OnListCollapsedListener?
) :
        KioskContentAdapter(activity, provisional, teasers, youtubeContentItems, rssList, isFirstKioskTab,
                demoProvisional, isSectionUnderCoverCard, collapsedListener) {
    /**
     * View type of the title row; it is handled only in onCreateViewHolder, and binding falls
     * through to the library adapter.
     */
    private val TITLE_TYPE = 21
    /**
     * Kept as a property so setupFrontPageWithSections can read the publication date from the
     * constructor argument.
     */
    private val provisional = provisional

    override fun buildPositionTypeMap(): MutableList<KioskItem> {
        // Each priority is the counter value at which that card kind starts appearing in the
        // interleaving loop below.
        val cardPriorityWebview = mResources.getInteger(R.integer.card_priority_webview)
        val cardPriorityYoutube = mResources.getInteger(R.integer.card_priority_youtube)
        val cardPriorityRss = mResources.getInteger(R.integer.card_priority_rss)
        val cardPriorityArticleTeaser = mResources.getInteger(R.integer.card_priority_article_teaser)
        // A null source counts as zero items. In category layout, teaser and RSS counts come from
        // the category lists, so each step adds one card per category.
        val youtubeCount = if (mListOfYoutubeItems != null) mListOfYoutubeItems.size else 0
        val teaserCount = if (Application.isCategoryLayout()) {
            if (mCategories != null) mCategories!!.size else 0
        } else if (mTeasers != null) mTeasers.size else 0
        val rssCount = if (Application.isCategoryLayout()) {
            if (mRssCategories != null) mRssCategories!!.size else 0
        } else if (mRssItems != null) mRssItems.size else 0
        val webViewCount = if (mWebViewUrls != null) mWebViewUrls.size else 0
        var teaserIndex = 0
        var youtubeIndex = 0
        var rssIndex = 0
        var webViewIndex = 0
        val kioskItemList = mutableListOf<KioskItem>()

        if (mProvisional != null && mProvisional.topStory != null) {
            // Tall top-story images get type 15, others type 16; for example, a height of 1300
            // with a width of 1000 exceeds 1200, so the result is 15.
            if (mProvisional.topStory.getImageHeight() > mProvisional.topStory.getImageWidth() * 1.2f) {
                kioskItemList.add(KioskItem(15, 0))
            } else {
                kioskItemList.add(KioskItem(16, 0))
            }
        } else if (mProvisional != null) { // If there are no top story, we fill the grid using up the space reserved for the top story.
            // Without a top story, a front-page placeholder with no index takes the top slot: type
            // 1 in category layout, otherwise frontPageType.
            val type = if (Application.isCategoryLayout()) 1 else frontPageType
            kioskItemList.add(KioskItem(type, -1, false))
        }

        // The demo card is added only while the preference says the demo catalog has not been
        // downloaded.
        val demoCardVisible = mDemoProvisional != null && !ReaderPreferenceUtilities.getBoolean(
                "has_demo_catalog_been_downloaded", false)
        if (mIsFirstKioskTab && demoCardVisible) {
            // This is a hard-coded and unchangeable position
            kioskItemList.add(KioskItem(10, -1, false))
        }

        // One podcast card is added per module, each pointing at its module index.
        if (mIsFirstKioskTab && mPodcastModules.isNotEmpty()) {
            var index = 0
            while (index < mPodcastModules.size) {
                kioskItemList.add(KioskItem(20, index))
                index++
            }
        }

        // An advertising slot is added only when the template string resource is non-empty.
        if (mIsFirstKioskTab && mResources.getString(R.string.kiosk_dfp_template) != "") {
            kioskItemList.add(KioskItem(19, -1, false))
        }

        if (mIsFirstKioskTab && mAppendixCards != null && mAppendixCards.length() > 0) {
            var index = 0
            while (index < mAppendixCards.length()) {
                kioskItemList.add(KioskItem(18, index, false))
                index++
            }
        }

        // Web view cards are suppressed only when they are configured for the first tab alone and
        // this is another tab.
        val showWebViewCards = !(mResources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) && !mIsFirstKioskTab)

        if (rssCount > 0) {
            kioskItemList.add(KioskItem(TITLE_TYPE, -1, false))
        }

        // Interleave the card kinds according to their configured priorities
        var itemCounter = 1
        // Each pass visits web view, YouTube, RSS and teaser in that fixed order, and any kind
        // whose priority the counter has reached adds its next card. For example, with priorities
        // 1, 3, 2 and 4, the first pass adds a web view card (counter 2) and an RSS card (counter
        // 3). The second pass adds one card of each kind, and every later pass does the same. The
        // counter advances only inside a gate that passed, and the loop ends once all four indices
        // reach their counts.
        while (youtubeIndex < youtubeCount || rssIndex < rssCount || teaserIndex < teaserCount || webViewIndex < webViewCount) {
            if (itemCounter >= cardPriorityWebview) {
                if (webViewIndex < webViewCount) {
                    if (showWebViewCards) {
                        // addWebViewCard's return value becomes the next web view index.
                        webViewIndex = addWebViewCard(webViewIndex, kioskItemList)
                    } else {
                        // Skipped web view items still advance the index so the loop can end.
                        webViewIndex++
                    }
                }
                // The counter grows even when this kind has run out.
                itemCounter++
            }
            if (itemCounter >= cardPriorityYoutube) {
                if (youtubeIndex < youtubeCount) {
                    kioskItemList.add(KioskItem(5, youtubeIndex))
                    youtubeIndex++
                }
                itemCounter++
            }
            if (itemCounter >= cardPriorityRss) {
                if (rssIndex < rssCount) {
                    if (Application.isCategoryLayout()) {
                        kioskItemList.add(KioskItem(17, rssIndex))
                        rssIndex++
                    } else {
                        rssIndex = addRssCard(rssIndex, kioskItemList)
                    }
                }
                itemCounter++
            }
            if (itemCounter >= cardPriorityArticleTeaser) {
                if (teaserIndex < teaserCount) {
                    if (Application.isCategoryLayout()) {
                        // The flag passed tells the card whether it is the only category.
                        addCategoryListCard(teaserIndex, kioskItemList, mCategories!!.size == 1)
                        teaserIndex++
                    } else {
                        teaserIndex = addTeaserCard(teaserIndex, kioskItemList)
                    }
                }
                itemCounter++
            }
        }
        return kioskItemList
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Dispatches on the type stored at the holder's adapter position, not on the position
        // argument.
        when (mPositionTypeList[holder.adapterPosition].type) {
            12 -> {
                // The cast holds because onCreateViewHolder creates a TimeViewHolder for types 12
                // and 1; type 12 also gets its sections set up.
                setupFrontPageWithSections(holder as TimeViewHolder)
                mKioskContentFactory.setupSections(holder)
                setFullSpan(holder)
            }

            1 -> {
                setupFrontPageWithSections(holder as TimeViewHolder)
                setFullSpan(holder)
            }

            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Returns early for types it does not handle, so vh is assigned on every path that reaches the
     * final return.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vh: ViewHolder
        when (viewType) {
            TITLE_TYPE -> {
                val v = mInflater.inflate(R.layout.kiosk_title_type, parent, false)
                vh = ViewHolder(v)
            }

            12 -> {
                val v = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections, parent,
                        false)
                vh = TimeViewHolder(v)
            }

            1 -> {
                val v = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_only, parent, false)
                vh = TimeViewHolder(v)
            }

            else -> {
                return super.onCreateViewHolder(parent, viewType)
            }
        }
        return vh
    }

    private fun setupFrontPageWithSections(holder: TimeViewHolder) {
        mKioskContentFactory.setupFrontPage(holder)
        // Reformats a yyyy-MM-dd publication date as weekday, day of month and full month name,
        // using the default locale for both parsing and output.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val outputFormat = SimpleDateFormat("EEEE d MMMM", Locale.getDefault())
        try {
            val timeString = outputFormat.format(inputFormat.parse(provisional.publicationDate))
            holder.timeView.text = timeString
        } catch (e: Exception) {
            holder.timeView.text = provisional.publicationDate
        }
    }
}
