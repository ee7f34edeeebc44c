/*
 * Looks up the card's cover, title and sections views once per holder, so binding needs no further
 * lookups; sections is null when the layout lacks that view.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/** The front-page card: cover, title, and sections where the layout has them. */
public class FrontPageCardViewHolder extends ViewHolder {
  final ImageView cover;
  final TextView title;
  final TextView sections;

  public FrontPageCardViewHolder(View itemView) {
    super(itemView);
    cover = itemView.findViewById(R.id.card_image);
    title = itemView.findViewById(R.id.card_text);
    sections = itemView.findViewById(R.id.kiosk_sections);
  }
}
