/*
 * Pages the kiosk tabs, building the archive tab as a grid fragment here and leaving every other
 * tab type to the library adapter. It also makes each content tab an SWKioskContentFragment. The
 * demo issue is offered in the archive only under the conditions computed in getItem.
 */
package ie.ixreren.areader.ui

import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter
import ie.ixreren.areader.R

@Keep
class SWKioskFragmentPagerAdapter(
        fm: FragmentManager,
        arguments: KioskActivity.KioskFragmentPagerAdapterArguments,
        kioskActivity: KioskActivity
) : KioskFragmentPagerAdapter(fm, arguments, kioskActivity) {

    override fun getItem(position: Int): Fragment {
        val tabType = mTabsLayout[position]
        return if (tabType != ARCHIVE_TAB) {
            super.getItem(position)
        } else {

            // The demo is hidden when the tab count is not exactly 1, or 2 with the region picker
            // enabled. It is also hidden when the "demo_issue" config entry, which defaults to the
            // resource flag, is false, or when the demo catalog was already downloaded. For
            // example, three tabs with the region picker enabled hide it.
            val hideDemo = count != (if (mRegionPickerEnable) 2 else 1) || !mConfig.optBoolean(
                    "demo_issue", mResources.getBoolean(
                    R.bool.demo_issue)) || ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded",
                    false)
            // The "archive" config entry falls back to the resource flag when absent; -1 and the
            // position are passed through to the bundle builder.
            val archiveBundle = createKioskGridFragmentBundle(mTitles, mProvisionals, null,
                    mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)),
                    if (hideDemo) null else mDemoProvisional, mIsSectionsUnderCoverCard,
                    -1, position)
            getKioskGridFragment(archiveBundle)
        }
    }

    override fun getKioskContentFragment(args: Bundle?): KioskContentFragment? {
        return SWKioskContentFragment.newInstance(args)
    }
}
