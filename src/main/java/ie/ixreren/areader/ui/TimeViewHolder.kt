/*
 * Front-page card holder that adds the text view where SWKioskContentAdapter writes the formatted
 * publication date.
 */
package ie.ixreren.areader.ui

import android.view.View
import android.widget.TextView
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder
import ie.ixreren.areader.R

class TimeViewHolder(view: View) :FrontPageCardViewHolder(view){
    val timeView: TextView = view.findViewById(R.id.kiosk_magazine_time)
}
