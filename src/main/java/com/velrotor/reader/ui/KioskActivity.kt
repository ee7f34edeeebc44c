package com.velrotor.reader.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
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
        loadTopPhoto(null)
    }

    /** The tab's fragment, found under the tag that FragmentPagerAdapter gives it. */
    private fun tabFragment(position: Int) =
            supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position") as? NotifyKioskContent

    open fun initVariables() {
        headerImage = findViewById(R.id.header_image)
        pager = findViewById(R.id.pager)
    }

    open fun loadTopPhoto(url: String?) {
        Glide.with(this).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                setupHeaderItem(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    open fun setupHeaderItem(resource: Drawable) {
        headerImage.setImageDrawable(resource)
    }

    /** The header scrolls away with the shown tab's content, and back as the content returns to its top. */
    override fun scrollContent(position: Int, scrolledY: Int, dy: Int) {
        if (position == pager.currentItem) {
            val params = headerImage.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = -minOf(scrolledY, headerImage.height)
            headerImage.layoutParams = params
        }
    }
}
