/*
 * A full-screen Cast controller that reads styling from the theme, inflates its layout and binds
 * each widget to a UIMediaController, which keeps the widgets in step with the current Cast
 * session's playback. onCreate must run the two attribute loaders before bindViews, because the
 * binders read the resource ids and buttonTypes they fill, and it creates the ad image fetcher
 * last, after adImageView is bound. Media callbacks and onResume refresh the status text and the
 * ad-break overlay. A session listener is registered only between onResume and onPause and closes
 * the activity when the session stops; the activity also closes when no usable session is found.
 */
package com.ralnedex.android.gms.cast.framework.media.widget;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import com.chromecast.allconnect.casttv.R;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnedex.android.gms.cast.AdBreakClipInfo;
import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.MediaStatus;
import com.ralnedex.android.gms.cast.framework.media.ImageHints;

import unnamed.CastContext;
import unnamed.CastMediaController;
import unnamed.CastSession;
import unnamed.SessionListener;
import unnamed.ImageFetcher;
import unnamed.ImageUtils;
import unnamed.AdBreakMarkerView;
import unnamed.LiveSeekBarController;
import unnamed.Preconditions2;
import unnamed.PlatformVersions;
import unnamed.SessionManager;
import unnamed.Session;
import unnamed.UIMediaController;

/**
 * The full-screen controller user interface provided by the Cast SDK to control media playback on
 * a Cast device.
 */
public abstract class ExpandedControllerActivity extends AppCompatActivity {
    /**
     * Four button-type ids for the configurable slots, filled by loadCastAttributes and read by
     * bindViews; index i drives the view button_i.
     */
    private int[] buttonTypes;

    /**
     * Resource ids resolved from theme attributes; any attribute the theme lacks leaves its id at
     * 0.
     */
    @ColorRes private int accentColorResId;
    @DrawableRes private int buttonBackgroundResId;
    @DrawableRes private int seekBarProgressResId;
    @DrawableRes private int seekBarThumbResId;
    @DrawableRes private int playButtonResId;
    @DrawableRes private int pauseButtonResId;
    @DrawableRes private int stopButtonResId;
    @DrawableRes private int skipPreviousButtonResId;
    @DrawableRes private int skipNextButtonResId;
    @DrawableRes private int rewindButtonResId;
    @DrawableRes private int forwardButtonResId;
    @DrawableRes private int closedCaptionButtonResId;
    @DrawableRes private int muteButtonResId;

    /**
     * Color resource used to tint every control-button drawable through
     * ImageUtils.getTintedDrawable.
     */
    private int castButtonColorResId;

    /**
     * The plain background image is bound to the media controller; the blurred copy stays GONE
     * except while an ad plays.
     */
    private ImageView backgroundImageView;
    private ImageView blurredBackgroundImageView;
    private SeekBar seekBar;
    /**
     * Overlay created in addSeekBarControls that draws ad-break markers over the seek bar; its
     * duration comes from the seek bar's max.
     */
    private AdBreakMarkerView seekBarControls;
    private TextView statusText;
    /**
     * Holds the four configurable buttons in slot order; the centre play/pause view is not stored
     * here.
     */
    private ImageView[] buttonViews = new ImageView[4];

    /**
     * Ad views are looked up in bindViews; imageLoader is created at the end of onCreate and
     * delivers ad bitmaps to adImageView through its listener.
     */
    private View adContainer;
    private ImageView adImageView;
    private TextView adLabel;
    private TextView adInProgressLabel;
    private ImageFetcher imageLoader;

    private UIMediaController uiMediaController;
    private SessionManager sessionManager;

    /**
     * Registered in onResume and removed in onPause, so session-stop events close the activity
     * only while it is in the foreground.
     */
    private final SessionListener<CastSession> sessionCallback = new SessionCallback();
    private final CastMediaController.MediaListener remoteMediaCallback = new RemoteMediaCallback();

    /**
     * Returns the media controller only when a session exists and is connected, otherwise null, so
     * every caller must null-check the result before use.
     */
    private CastMediaController getCastSession() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            return null;
        }
        return session.getMediaController();
    }

    /**
     * Extracts attribute values from the app theme.
     *
     * These attributes are different from attributes referenced by
     * {@link #loadCastAttributes()}, since they refer to values that are standard to the Android
     * theme.
     */
    private void loadButtonAttributes() {
        // Index 0 of the attribute array maps to the borderless ripple background and index 1 to
        // the accent color; getResourceId falls back to 0 when the theme does not define either.
        TypedArray buttonStyle =
                obtainStyledAttributes(
                        new int[] {
                            R.attr.selectableItemBackgroundBorderless, R.attr.colorControlActivated
                        });
        buttonBackgroundResId = buttonStyle.getResourceId(0, 0);
        accentColorResId = buttonStyle.getResourceId(1, 0);
        buttonStyle.recycle();
    }

    /**
     * Extracts attribute values from the application theme, or from the current style applied to the
     * activity.
     */
    private void loadCastAttributes() {
        // Values resolve from the set style, then from the theme's castExpandedControllerStyle
        // attribute, and finally from the default CastExpandedController style, so an app can
        // override single attributes.
        TypedArray style =
                obtainStyledAttributes(
                        null,
                        R.styleable.CastExpandedController,
                        R.attr.castExpandedControllerStyle,
                        R.style.CastExpandedController);

        castButtonColorResId = style.getResourceId(R.styleable.CastExpandedController_castButtonColor, 0);
        seekBarProgressResId =
                style.getResourceId(R.styleable.CastExpandedController_castSeekBarProgressDrawable, 0);
        seekBarThumbResId =
                style.getResourceId(R.styleable.CastExpandedController_castSeekBarThumbDrawable, 0);
        playButtonResId = style.getResourceId(R.styleable.CastExpandedController_castPlayButtonDrawable, 0);
        pauseButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castPauseButtonDrawable, 0);
        stopButtonResId = style.getResourceId(R.styleable.CastExpandedController_castStopButtonDrawable, 0);
        skipPreviousButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castSkipPreviousButtonDrawable, 0);
        skipNextButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castSkipNextButtonDrawable, 0);
        rewindButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castRewind30ButtonDrawable, 0);
        forwardButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castForward30ButtonDrawable, 0);
        muteButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castMuteToggleButtonDrawable, 0);
        closedCaptionButtonResId =
                style.getResourceId(R.styleable.CastExpandedController_castClosedCaptionsButtonDrawable, 0);

        // The optional castControlButtons attribute names a typed array of button-type ids, one
        // per configurable slot.
        int buttonsRef = style.getResourceId(R.styleable.CastExpandedController_castControlButtons, 0);
        if (buttonsRef != 0) {
            TypedArray buttons = getResources().obtainTypedArray(buttonsRef);
            // Exactly four entries are required because bindViews indexes buttonTypes[0] through
            // buttonTypes[3]; any other length fails the state check here instead of failing later
            // with an index error.
            Preconditions2.checkState(buttons.length() == 4);
            buttonTypes = new int[buttons.length()];
            for (int i = 0; i < buttons.length(); ++i) {
                buttonTypes[i] = buttons.getResourceId(i, 0);
            }
            buttons.recycle();
        } else {
            // Without the attribute all four slots become empty buttons, which bindButton hides.
            buttonTypes =
                    new int[] {
                        R.id.cast_button_type_empty,
                        R.id.cast_button_type_empty,
                        R.id.cast_button_type_empty,
                        R.id.cast_button_type_empty
                    };
        }

        // TypedArray instances are recycled once read; values must not be read from style after
        // this call.
        style.recycle();
    }

    /**
     * Apply drawables referenced by the style to media controls.
     */
    private void setupSeekBarDrawables() {
        // Created lazily and shared, so the progress and thumb drawables get one ColorStateList
        // between them when both use the defaults.
        ColorStateList seekBarTint = null;

        Drawable seekBarProgressDrawable = getResources().getDrawable(seekBarProgressResId);
        // Tinting applies only to the default drawables; an app-supplied progress or thumb
        // drawable is set exactly as styled.
        if (seekBarProgressDrawable != null) {
            // If the default progress drawable was applied, then apply a tint based on the
            // application's accent color.
            if (seekBarProgressResId == R.drawable.cast_expanded_controller_seekbar_track) {
                seekBarTint = createSeekBarTint();
                // The default track is used as a layer list with progress and background layers,
                // so the cast and both layer lookups rely on that resource's structure.
                LayerDrawable layerDrawable = (LayerDrawable) seekBarProgressDrawable;
                // DrawableCompat.wrap lets setTintList work on older platforms; the wrapped layer
                // must be put back with setDrawableByLayerId or the tint would sit on a drawable
                // that is never drawn.
                Drawable wrapped =
                        DrawableCompat.wrap(layerDrawable.findDrawableByLayerId(android.R.id.progress));
                DrawableCompat.setTintList(wrapped, seekBarTint);
                layerDrawable.setDrawableByLayerId(android.R.id.progress, wrapped);

                // Additionally, apply a fixed color tint to the seek bar progress background.
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                // SRC_IN keeps the shape of the background layer and replaces its colour with the
                // fixed tint colour.
                background.setColorFilter(
                        getResources()
                                .getColor(R.color.cast_expanded_controller_seek_bar_progress_background_tint_color),
                        PorterDuff.Mode.SRC_IN);
            }

            seekBar.setProgressDrawable(seekBarProgressDrawable);
        }

        Drawable seekBarThumb = getResources().getDrawable(seekBarThumbResId);
        if (seekBarThumb != null) {
            // If the default thumb drawable was applied, then apply a tint based on the application's
            // accent color.
            if (seekBarThumbResId == R.drawable.cast_expanded_controller_seekbar_thumb) {
                // Reuses the tint built for the progress layer if it exists; otherwise builds it
                // now, as when only the thumb uses the default drawable.
                if (seekBarTint == null) {
                    seekBarTint = createSeekBarTint();
                }
                seekBarThumb = DrawableCompat.wrap(seekBarThumb);
                DrawableCompat.setTintList(seekBarThumb, seekBarTint);
            }

            seekBar.setThumb(seekBarThumb);
        }
    }

    /**
     * Builds a two-state tint: the accent colour when enabled and the same RGB with scaled alpha
     * when disabled, which the seek bar shows while an ad plays.
     */
    private ColorStateList createSeekBarTint() {
        int accentColor = getResources().getColor(accentColorResId);
        TypedValue seekBarDisabledAlphaValue = new TypedValue();
        getResources()
                .getValue(
                        R.dimen.cast_expanded_controller_seekbar_disabled_alpha,
                        seekBarDisabledAlphaValue,
                        true);

        // Alpha is the accent alpha times the dimen's float; for an opaque accent (alpha 255) and
        // a dimen of 0.5, (int)(0.5 * 255) gives 127.
        int disabledAccentColor =
                Color.argb(
                        (int) (seekBarDisabledAlphaValue.getFloat() * Color.alpha(accentColor)),
                        Color.red(accentColor),
                        Color.green(accentColor),
                        Color.blue(accentColor));

        // The negative attribute id matches the not-enabled state; enabled is listed first so the
        // disabled entry applies only when that state is absent.
        return new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_enabled}, new int[] {-android.R.attr.state_enabled}},
                new int[] {accentColor, disabledAccentColor});
    }

    /**
     * Turns off the split track so the track draws continuously under the thumb; setSplitTrack
     * exists only from Lollipop, hence the version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void disableSeekBarSplitTrack() {
        if (PlatformVersions.isAtLeastLollipop()) {
            seekBar.setSplitTrack(false);
        }
    }

    /**
     * Builds tinted play, pause and stop drawables and hands them to the media controller, which
     * swaps them as playback state changes; the play image is shown until the controller updates
     * it.
     */
    private void bindPlayPauseButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        Drawable pauseDrawable =
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, pauseButtonResId);
        Drawable playDrawable =
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, playButtonResId);
        Drawable stopDrawable =
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, stopButtonResId);
        imageView.setImageDrawable(playDrawable);
        mediaController.bindPlayPauseToggle(
                imageView,
                playDrawable,
                pauseDrawable,
                stopDrawable,
                null,
                false);
    }

    /**
     * Each fixed-function binder below follows the same pattern: ripple background, tinted icon
     * from the style, a content description for accessibility where a string exists, then wiring
     * the click to the media controller.
     */
    private void bindSkipPreviousButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, skipPreviousButtonResId));
        imageView.setContentDescription(getResources().getString(R.string.cast_skip_prev));
        mediaController.bindSkipPrevious(imageView, 0);
    }

    private void bindSkipNextButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, skipNextButtonResId));
        imageView.setContentDescription(getResources().getString(R.string.cast_skip_next));
        mediaController.bindSkipNext(imageView, 0);
    }

    private void bindRewindButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, rewindButtonResId));
        imageView.setContentDescription(getResources().getString(R.string.cast_rewind_30));
        // The step passed to the controller is 30000L, in line with the cast_rewind_30
        // description; the forward binder uses the same value.
        mediaController.bindRewind(imageView, 30000L);
    }

    private void bindForwardButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, forwardButtonResId));
        imageView.setContentDescription(getResources().getString(R.string.cast_forward_30));
        mediaController.bindForward(imageView, 30000L);
    }

    /**
     * The mute and closed-caption binders set no content description here.
     */
    private void bindMuteButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(ExpandedControllerActivity.this, castButtonColorResId, muteButtonResId));
        mediaController.bindMuteToggle(imageView);
    }

    private void bindClosedCaptionButton(ImageView imageView, UIMediaController mediaController) {
        imageView.setBackgroundResource(buttonBackgroundResId);
        imageView.setImageDrawable(
                ImageUtils.getTintedDrawable(
                        ExpandedControllerActivity.this, castButtonColorResId, closedCaptionButtonResId));
        mediaController.bindClosedCaption(imageView);
    }

    /**
     * Resolves a view by id and dispatches on the button-type id; an id that matches none of the
     * branches leaves the view untouched, like the custom type.
     */
    private void bindButton(
            View parent, int imageResId, int buttonType, UIMediaController mediaController) {
        ImageView imageView = (ImageView) parent.findViewById(imageResId);
        if (buttonType == R.id.cast_button_type_empty) {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining buttons keep
            // their positions.
            imageView.setVisibility(View.INVISIBLE);
        } else if (buttonType == R.id.cast_button_type_custom) {
            // Do nothing.
        } else if (buttonType == R.id.cast_button_type_play_pause_toggle) {
            bindPlayPauseButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_skip_previous) {
            bindSkipPreviousButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_skip_next) {
            bindSkipNextButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_rewind_30_seconds) {
            bindRewindButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_forward_30_seconds) {
            bindForwardButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_mute_toggle) {
            bindMuteButton(imageView, mediaController);
        } else if (buttonType == R.id.cast_button_type_closed_caption) {
            bindClosedCaptionButton(imageView, mediaController);
        }
    }

    /**
     * Finds and binds player widgets to exposed functionality.
     */
    private void bindViews(View castControlView, UIMediaController mediaController) {
        // The background image is requested at the display's full pixel size, read from the
        // default display's metrics.
        backgroundImageView = (ImageView) castControlView.findViewById(R.id.background_image_view);
        blurredBackgroundImageView = (ImageView) castControlView.findViewById(R.id.blurred_background_image_view);
        View backgroundImageContainer =
                castControlView.findViewById(R.id.background_place_holder_image_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mediaController.bindBackgroundImage(
                backgroundImageView,
                new ImageHints(
                        4, displayMetrics.widthPixels, displayMetrics.heightPixels),
                backgroundImageContainer);

        statusText = (TextView) castControlView.findViewById(R.id.status_text);
        ProgressBar loadingIndicator = (ProgressBar) castControlView.findViewById(R.id.loading_indicator);
        mediaController.bindLoadingIndicator(loadingIndicator);

        TextView startTime = (TextView) castControlView.findViewById(R.id.start_text);
        TextView endTime = (TextView) castControlView.findViewById(R.id.end_text);
        ImageView liveStreamIndicator = (ImageView) castControlView.findViewById(R.id.live_stream_indicator);

        // seekBar must be assigned before setupSeekBarDrawables and addSeekBarControls, since both
        // read this field.
        seekBar = (SeekBar) castControlView.findViewById(R.id.seek_bar);
        setupSeekBarDrawables();
        disableSeekBarSplitTrack();

        // The live-stream seek bar and the regular seek bar are both handed to a
        // LiveSeekBarController, and the controller binds the live bar with it.
        SeekBar liveStreamSeekBar = (SeekBar) castControlView.findViewById(R.id.live_stream_seek_bar);

        // Start and end labels also anchor the ad-break overlay's layout rules in
        // addSeekBarControls.
        mediaController.bindPositionText(startTime, true);
        mediaController.bindDurationText(endTime, liveStreamIndicator);

        mediaController.bindSeekBar(seekBar);

        mediaController.bindLiveSeekBar(
                liveStreamSeekBar,
                new LiveSeekBarController(liveStreamSeekBar, seekBar));

        // Slot order in the layout is button_0, button_1, the fixed play/pause toggle, button_2,
        // button_3, so the centre button is never configurable.
        buttonViews[0] = (ImageView) castControlView.findViewById(R.id.button_0);
        buttonViews[1] = (ImageView) castControlView.findViewById(R.id.button_1);
        buttonViews[2] = (ImageView) castControlView.findViewById(R.id.button_2);
        buttonViews[3] = (ImageView) castControlView.findViewById(R.id.button_3);
        bindButton(castControlView, R.id.button_0, buttonTypes[0], mediaController);
        bindButton(castControlView, R.id.button_1, buttonTypes[1], mediaController);
        // The centre button always binds as a play/pause toggle regardless of buttonTypes.
        bindButton(
                castControlView,
                R.id.button_play_pause_toggle,
                R.id.cast_button_type_play_pause_toggle,
                mediaController);
        bindButton(castControlView, R.id.button_2, buttonTypes[2], mediaController);
        bindButton(castControlView, R.id.button_3, buttonTypes[3], mediaController);

        // The ad container is looked up on the activity's content view, not on castControlView;
        // its children are then found inside it.
        adContainer = findViewById(R.id.ad_container);
        adImageView = (ImageView) adContainer.findViewById(R.id.ad_image_view);
        adLabel = (TextView) adContainer.findViewById(R.id.ad_label);
        adInProgressLabel = (TextView) adContainer.findViewById(R.id.ad_in_progress_label);

        // The ad-break marker overlay is added to the seek-bar controls layout and kept in a field
        // for updateAdBreakState.
        RelativeLayout seekBarControlsLayout = (RelativeLayout) castControlView.findViewById(R.id.seek_bar_controls);
        seekBarControls = addSeekBarControls(seekBarControlsLayout);
    }

    /**
     * Creates the marker view in code and places it over the seek bar, so markers line up with
     * seek positions.
     */
    private AdBreakMarkerView addSeekBarControls(RelativeLayout seekBarControlsLayout) {
        AdBreakMarkerView seekBarControls = new AdBreakMarkerView(this);

        // Full width, constrained by the rules below to the region between the time labels and to
        // the seek bar's bounds.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Place the markers between the time labels, over the seek bar.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.end_text);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.start_text);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.seek_bar);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.seek_bar);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.seek_bar);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.seek_bar);
        seekBarControls.setLayoutParams(layoutParams);

        // Use the same padding as the seek bar.
        seekBarControls.setPadding(seekBar.getPaddingLeft(), seekBar.getPaddingTop(),
                seekBar.getPaddingRight(), seekBar.getPaddingBottom());

        // A transparent background lets the seek bar beneath show through; only the markers are
        // drawn on top.
        seekBarControls.setContentDescription(getResources().getString(R.string.cast_seek_bar));
        seekBarControls.setBackgroundColor(Color.TRANSPARENT);

        seekBarControlsLayout.addView(seekBarControls);
        return seekBarControls;
    }

    /**
     * Hides navigation, and on newer platforms the status bar, while using sticky immersive mode
     * so bars that the user reveals hide again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUi() {
        PlatformVersions.isAtLeastHoneycomb();
        // Starts from the current flags so other visibility bits already set on the decor view are
        // kept.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        PlatformVersions.isAtLeastIceCreamSandwich();
        // HIDE_NAVIGATION is always added; FULLSCREEN and IMMERSIVE_STICKY are added only where
        // the running platform supports them.
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (PlatformVersions.isAtLeastJellyBean()) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (PlatformVersions.isAtLeastKitKat()) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);

        if (PlatformVersions.isAtLeastJellyBeanMr2()) {
            setImmersive(true);
        }
    }

    /**
     * Installs the toolbar as the action bar and shows a down-arrow home button;
     * onOptionsItemSelected closes the activity on that button.
     */
    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.quantum_ic_keyboard_arrow_down_white_36);
        }
    }

    /**
     * Sets the action bar title from the media's title metadata; if there is no active controller,
     * media info, metadata or action bar, the previous title is left in place.
     */
    private void updateTitle() {
        CastMediaController mediaController = getCastSession();
        if (mediaController != null && mediaController.isActive()) {
            MediaInfo mediaInfo = mediaController.getMediaInfo();
            if (mediaInfo != null) {
                MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                if (mediaMetadata != null) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(mediaMetadata.getString("com.google.android.gms.cast.metadata.TITLE"));
                    }
                }
            }
        }
    }

    /**
     * Shows "casting to" with the device's friendly name; a missing session or device, or an empty
     * name, clears the status text instead of leaving stale text.
     */
    private void updateDeviceName() {
        CastSession session = sessionManager.getCurrentCastSession();
        boolean setDeviceName = false;
        if (session != null) {
            CastDevice device = session.getCastDevice();
            if (device != null) {
                String deviceName = device.getFriendlyName();
                if (!TextUtils.isEmpty(deviceName)) {
                    setDeviceName = true;
                    statusText.setText(getResources().getString(R.string.cast_casting_to_device, deviceName));
                }
            }
        }
        if (!setDeviceName) {
            statusText.setText("");
        }
    }

    /**
     * Shows the ad views and a blurred version of the background image while an ad break is
     * playing, and hides them otherwise.
     */
    private void updateAdBreakState() {
        // Both values stay null when there is no connected session, which takes the non-ad branch
        // below.
        CastMediaController mediaController = getCastSession();
        MediaInfo mediaInfo = (mediaController == null) ? null : mediaController.getMediaInfo();
        MediaStatus mediaStatus = (mediaController == null) ? null : mediaController.getMediaStatus();
        boolean isPlayingAd = mediaStatus != null && mediaStatus.isPlayingAd();

        if (isPlayingAd) {
            // The blurred copy is made only while blurredBackgroundImageView is GONE, so repeated
            // calls during one ad break reuse the first blur; the non-ad branch resets it to GONE
            // for the next break.
            if (PlatformVersions.isAtLeastJellyBeanMr1() && blurredBackgroundImageView.getVisibility() == View.GONE) {
                // Only do the blur effect once.
                Drawable backgroundDrawable = backgroundImageView.getDrawable();
                if (backgroundDrawable != null && backgroundDrawable instanceof BitmapDrawable) {
                    Bitmap backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                    if (backgroundBitmap != null) {
                        // Only a BitmapDrawable background is blurred; if the background is
                        // missing or blurring returns null, the blurred view stays hidden.
                        Bitmap blurredBitmap =
                                ImageUtils.blurBitmap(
                                        this,
                                        backgroundBitmap,
                                        0.25f,
                                        7.5f);
                        if (blurredBitmap != null) {
                            blurredBackgroundImageView.setImageBitmap(blurredBitmap);
                            blurredBackgroundImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // mediaStatus is non-null here because isPlayingAd can only be true when it is.
            AdBreakClipInfo adBreakClipInfo = mediaStatus.getCurrentAdBreakClip();
            String adImageUrl = null;
            String adText = null;
            if (adBreakClipInfo != null) {
                adText = adBreakClipInfo.getTitle();
                adImageUrl = adBreakClipInfo.eB();
            }
            // The in-progress label shows until the image fetcher's listener receives a bitmap and
            // swaps in the ad image.
            adInProgressLabel.setVisibility(View.VISIBLE);
            // With no image URL the ad image view is hidden and the in-progress label remains;
            // otherwise loading is asynchronous and the result arrives in the listener set in
            // onCreate.
            if (!TextUtils.isEmpty(adImageUrl)) {
                Uri adImageUri = Uri.parse(adImageUrl);
                imageLoader.loadImage(adImageUri);
            } else {
                adImageView.setVisibility(View.GONE);
            }
            // An empty clip title falls back to the generic ad label string.
            if (TextUtils.isEmpty(adText)) {
                adText = getResources().getString(R.string.cast_ad_label);
            }
            adLabel.setText(adText);
            // Seeking is disabled during the ad, which also switches the seek bar to the disabled
            // tint from createSeekBarTint.
            seekBar.setEnabled(false);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            // Leaving an ad re-enables seeking and hides the overlay; on JellyBeanMr1 and above
            // the blurred bitmap is released as well.
            seekBar.setEnabled(true);
            adContainer.setVisibility(View.GONE);
            if (PlatformVersions.isAtLeastJellyBeanMr1()) {
                blurredBackgroundImageView.setVisibility(View.GONE);
                blurredBackgroundImageView.setImageBitmap(null);
            }
        }
        // Markers are refreshed on every call with media info, using the seek bar's max as the
        // duration so marker positions share the seek bar's scale.
        if (mediaInfo != null) {
            seekBarControls.setDuration(seekBar.getMax());
            seekBarControls.setAdBreaks(mediaInfo.getAdBreaks(), -1);
        }
    }

    /**
     * Media callbacks from the UIMediaController; they refresh the status text, title and ad
     * overlay as the session changes.
     */
    class RemoteMediaCallback implements CastMediaController.MediaListener {
        private RemoteMediaCallback() {}

        /**
         * Closes the activity when no active media controller exists at start; otherwise refreshes
         * device name and ad state.
         */
        @Override
        public void onSessionStarted() {
            CastMediaController mediaSession = getCastSession();
            if (mediaSession == null || !mediaSession.isActive()) {
                finish();
            } else {
                updateDeviceName();
                updateAdBreakState();
            }
        }

        /**
         * Only the title is refreshed on resume.
         */
        @Override
        public void onSessionResumed() {
            updateTitle();
        }

        @Override
        public void onSessionSuspended() {}

        @Override
        public void onQueueChanged() {
            // Do nothing.
        }

        /**
         * Metadata changes can start or end an ad break, so the ad overlay is recomputed.
         */
        @Override
        public void onMetadataChanged() {
            updateAdBreakState();
        }

        /**
         * The loading text replaces the device name until the next updateDeviceName call rewrites
         * the status text.
         */
        @Override
        public void onRequestSending() {
            statusText.setText(getResources().getString(R.string.cast_expanded_controller_loading));
        }
    }

    /**
     * Session-manager listener; of its callbacks only onStoppedWithCode acts, closing the
     * activity.
     */
    class SessionCallback implements SessionListener {
        private SessionCallback() {}

        @Override
        public void onStarted(Session session) {}

        @Override
        public void onStartedWithCode(Session session, int code) {}

        @Override
        public void onStartedWithId(Session session, String id) {}

        @Override
        public void onStartedWithFlag(Session session, boolean b) {}

        @Override
        public void onStopped(Session session) {}

        @Override
        public void onStoppedWithCode(Session session, int code) {
            finishOnSessionEnd((CastSession) session, code);
        }

        @Override
        public void onStoppedWithId(Session session, String id) {}

        @Override
        public void onUpdated(Session session, int code) {}

        @Override
        public void onFailed(Session session, int code) {}

        /**
         * The session and code are accepted but not read; every stop reported through
         * onStoppedWithCode closes the activity.
         */
        public void finishOnSessionEnd(CastSession session, int code) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared CastContext is told about creation before any session lookup.
        CastContext.getSharedInstance(this).onActivityCreated(this, savedInstanceState);

        sessionManager = CastContext.getSharedInstance(this).getSessionManager();

        // finish() does not return from onCreate, so the setup below still runs; the update
        // helpers tolerate a null session.
        if (sessionManager.getCurrentCastSession() == null) {
            // There is no active cast session.
            finish();
        }

        // The media listener is attached before views are bound, so callbacks can update fields
        // that bindViews fills.
        uiMediaController = new UIMediaController(this);
        uiMediaController.setMediaListener(remoteMediaCallback);

        setContentView(R.layout.cast_expanded_controller_activity);
        // Both attribute loaders must run before bindViews, which uses the button background, tint
        // and drawable ids and buttonTypes they set.
        loadButtonAttributes();
        loadCastAttributes();
        // The toolbar is set up after binding and before updateTitle, which writes to the action
        // bar it installs.
        bindViews(findViewById(R.id.expanded_controller_layout), uiMediaController);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        updateDeviceName();
        updateTitle();

        // Built after bindViews because it reads adImageView's size for the image hints.
        imageLoader =
                new ImageFetcher(
                        getApplicationContext(),
                        new ImageHints(
                                /* imageType= */ -1, adImageView.getWidth(), adImageView.getHeight()));
        ImageFetcher imageFetcher = imageLoader;
        // On a non-null bitmap, hides the in-progress label and shows the ad image; a null bitmap
        // leaves the in-progress label visible.
        imageFetcher.setListener(
                new ImageFetcher.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            if (adInProgressLabel != null) {
                                adInProgressLabel.setVisibility(View.GONE);
                            }
                            if (adImageView != null) {
                                adImageView.setVisibility(View.VISIBLE);
                                adImageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
    }

    /**
     * Releases the image loader and detaches the media listener before disposing the
     * UIMediaController, so no callback reaches this activity while it is being torn down.
     */
    @Override
    protected void onDestroy() {
        imageLoader.clear();
        if (uiMediaController != null) {
            uiMediaController.setMediaListener(null);
            uiMediaController.dispose();
        }
        super.onDestroy();
    }

    /**
     * Home closes the activity; every item, home or not, is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Unregisters the session listener so session events are not handled while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        CastContext.getSharedInstance(this).getSessionManager().removeSessionListener(sessionCallback, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is added before the session check, so onPause always has a matching
        // registration to remove.
        CastContext.getSharedInstance(this).getSessionManager().addSessionListener(sessionCallback, CastSession.class);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        // A session that is still connecting is allowed; only a missing session, or one neither
        // connected nor connecting, closes the activity.
        if (session == null || (!session.isConnected() && !session.isConnecting())) {
            finish();
        }
        // Status text and ad overlay are refreshed on every resume because both may have changed
        // while paused.
        updateDeviceName();
        updateAdBreakState();
        super.onResume();
    }

    /**
     * System UI is hidden again each time the window regains focus, because the hide-navigation
     * and fullscreen flags can be cleared while another window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUi();
        }
    }
}
