/*
 * Lays out the kiosk screen, gives the subclass's adapter to the pager and links the tab bar to
 * it. Selecting a tab notifies that tab's fragment, and reselecting it tells the fragment to
 * reset. The header image is pushed up as the shown tab scrolls. Subclasses supply the adapter and
 * the header loading, and they may extend initVariables.
 */
package com.velrotor.reader.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import org.json.JSONObject

/**
 * The kiosk screen: a header image and a tab bar over a pager of the kiosk tabs and the archive.
 */
abstract class KioskActivity : BaseActivity(), KioskFragment.OnScrolledListener {

    /** The pager's adapter. A subclass may build a new one on every read, so it is read once. */
    abstract val kioskFragmentPagerAdapter: KioskFragmentAdapter

    private lateinit var headerImage: ImageView
    private lateinit var pager: ViewPager

    /** What the pager adapter builds the tabs from: the app's settings. */
    class KioskFragmentPagerAdapterArguments {
        val config: JSONObject = AppConfig.getInstance().settings.json
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kiosk)
        // This has to run before the pager is touched; an override that skips super leaves the
        // lateinit views unset.
        initVariables()
        pager.adapter = kioskFragmentPagerAdapter
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(pager)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabFragment(tab.position)?.notifyKioskFragmentSelected()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                tabFragment(tab.position)?.notifyKioskFragmentReset()
            }
        })
        // null asks the subclass for the edition's own photo.
        loadTopPhoto(null)
    }

    private fun tabFragment(position: Int) =
            supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position") as? NotifyKioskContent

    open fun initVariables() {
        headerImage = findViewById(R.id.header_image)
        pager = findViewById(R.id.pager)
    }

    /** Shows the top photo (a URL, or null for the edition's own) in the header through setupHeaderItem. */
    abstract fun loadTopPhoto(url: String?)

    abstract fun setupHeaderItem(resource: Drawable)

    /** The header scrolls away with the shown tab's content. */
    override fun scrollContent(position: Int, scrolledY: Int, dy: Int) {
        // Scroll reports from tabs that are not shown are ignored, so offscreen pages cannot move
        // the header.
        if (position == pager.currentItem) {
            val params = headerImage.layoutParams as ViewGroup.MarginLayoutParams
            // The margin goes negative by the scrolled distance, capped at the image height: with
            // a 300px header, scrolledY 120 gives -120 and 500 gives -300, so the header stops
            // once fully hidden.
            params.topMargin = -minOf(scrolledY, headerImage.height)
            headerImage.layoutParams = params
        }
    }
}
