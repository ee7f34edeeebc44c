/*
 * Supplies the library's kiosk content fragment with SWKioskContentAdapter instead of the stock
 * adapter. onCreate reads the sections-under-cover flag from the fragment arguments before the
 * adapter is built with it. In category layout, a collapse listener scrolls the list to the named
 * category's card.
 */
package ie.ixreren.areader.ui

import android.os.Bundle
import androidx.annotation.Keep
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener

@Keep
class SWKioskContentFragment : KioskContentFragment() {
    private var mIsSectionsUnderCoverCard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without a bundle, so newInstance
        // must receive non-null args.
        mIsSectionsUnderCoverCard = requireArguments().getBoolean(
                "sections_under_cover_card")
    }

    override fun getKioskContentAdapter(teasers: List<Teaser>): KioskContentAdapter? {
        val activity = getActivity() as BaseActivity?
        var listener: OnListCollapsedListener? = null
        if (Application.isCategoryLayout()) {
            // The listener exists only in category layout; otherwise the adapter receives null.
            listener = OnListCollapsedListener { category -> scrollToTeaserListCard(category) }
        }
        // With no attached activity, no adapter is created and null is returned.
        return activity?.let {
            SWKioskContentAdapter(activity, mProvisional, teasers, mYouTubeItems,
                    mRssItems, mIsFirstKioskTab, mDemoProvisional, mIsSectionsUnderCoverCard, listener)
        }
    }

    private fun scrollToTeaserListCard(category: String) {
        // A position of -1 or lower means the category has no card, and the scroll is skipped.
        val position = mAdapter.getPositionOfCategoryCard(category)
        if (position > -1) {
            mLayoutManager.scrollToPosition(position)
        }
    }

    companion object {
        fun newInstance(args: Bundle?): SWKioskContentFragment {
            val fragment = SWKioskContentFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
