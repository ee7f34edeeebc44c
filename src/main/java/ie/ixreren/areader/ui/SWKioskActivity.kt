/*
 * Adapts the reader library's kiosk activity so that its tabs come from
 * SWKioskFragmentPagerAdapter and its header shows a drawable bundled with the app. initVariables
 * finds the header view, and setupHeaderItem writes to that view when Glide delivers the image. If
 * the view has not been found yet, the null-checked calls change nothing. loadTopPhoto ignores its
 * url argument and always loads the same named drawable.
 */
package ie.ixreren.areader.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrotor.reader.Application
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import ie.ixreren.areader.R

@Keep
class SWKioskActivity : com.velrotor.reader.ui.KioskActivity() {

    //Configure top photo here
    private val topPhotoUri
        get() = "drawable/kiosk_top_img"

    private var topPhotoView: ImageView? = null

    override val kioskFragmentPagerAdapter: KioskFragmentAdapter
        get() {
            val arguments = KioskFragmentPagerAdapterArguments()
            // Each read of this property builds a new adapter with default arguments.
            return SWKioskFragmentPagerAdapter(supportFragmentManager, arguments, this)
        }

    override fun initVariables() {
        super.initVariables()
        topPhotoView = findViewById(R.id.header_image)
    }

    override fun loadTopPhoto(url: String?) {
        val resId = resources.getIdentifier(topPhotoUri, null,
                applicationContext.packageName)

        // Glide is bound to the application context, so the load is not tied to this activity's
        // lifecycle.
        Glide.with(applicationContext).load(resId).into(object : SimpleTarget<Drawable>() {

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                setupHeaderItem(resource)
            }
        })
    }

    override fun setupHeaderItem(resource: Drawable) {
        topPhotoView?.background = resource
        topPhotoView?.scaleType = ImageView.ScaleType.FIT_XY
        topPhotoView?.setColorFilter(Application.getAppResources().getColor(R.color.invincible))
    }

}
