/*
 * Base activity that can lay a centered progress spinner over whatever content a subclass has set.
 */
package com.velrotor.reader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
  private ProgressBar spinner;

  /** Shows or hides a progress spinner over the content. */
  public void setSpinnerState(boolean spinning) {
    // The spinner is made and added on first use only; later calls just toggle its visibility, so
    // repeated calls never stack spinners.
    if (spinner == null) {
      spinner = new ProgressBar(this);
      addContentView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
    spinner.setVisibility(spinning ? View.VISIBLE : View.GONE);
  }
}
