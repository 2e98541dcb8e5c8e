/*
 * Builds tutorial pages that each show a step image and a numbered instruction, taken from two
 * resource arrays by page position. Pages are created on demand, added to the container and
 * removed again when destroyed.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the tutorial page's steps as a list of images with corresponding textual instruction.
 */
public class TutorialPagerAdapter extends PagerAdapter {

	/**
	 * These are parallel arrays: page i uses imageResIds[i] and textResIds[i]. getCount reads only
	 * the image array, so the text array must be at least as long.
	 */
	@DrawableRes private final int[] imageResIds;
	@StringRes private final int[] textResIds;

	public TutorialPagerAdapter(@DrawableRes final int[] imageResIds, @StringRes final int[] textResIds) {
		this.imageResIds = imageResIds;
		this.textResIds = textResIds;
	}

	@Override public Object instantiateItem(final ViewGroup container, final int position) {
		final LayoutInflater inflater = LayoutInflater.from(container.getContext());
		final View view = inflater.inflate(R.layout.tutorial_page, null);
		final ImageView imageView = ButterKnife.findById(view, R.id.tut_image);
		// Picasso loads the drawable resource into the image view asynchronously.
		Picasso.with(container.getContext()).load(imageResIds[position]).into(imageView);
		final TextView textView = ButterKnife.findById(view, R.id.tut_text);
		// Numbering starts at 1: position 0 shows a bold "Step 1: " before its instruction text.
		textView.setText(Html.fromHtml("<b>Step " + (position + 1) + ": </b> " +
		                               textView.getResources().getString(textResIds[position])));
		// The page view is itself the key object, which isViewFromObject and destroyItem rely on.
		container.addView(view, 0);
		return view;
	}

	@Override public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View)object);
	}

	@Override public int getCount() {
		return imageResIds.length;
	}

	/**
	 * Holds because instantiateItem returns the page view as the key.
	 */
	@Override public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
}
