/*
 * Builds a column with one device item per addDevice call. Each item is inflated from a layout and
 * tagged with a DeviceViewHolder that shows a DeviceViewInfo's name, icon, active pulse and click
 * listener. Later calls find an item by device id through those tags, so every child must be added
 * through addDevice. Rotating the column also counter-rotates each item so it stays upright, with
 * the pivot derived from the first child's height and the row count. Each new item reapplies the
 * current rotation once it has been laid out. DeviceViewInfo has no setters and is replaced rather
 * than changed.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.TintTypedArray;
import com.chromecast.allconnect.casttv.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import unnamed.ImageHelper;
import unnamed.SdkChecks;

public class DeviceColumnLayout extends LinearLayoutCompat {
    /**
     * Number of item heights from the top down to the rotation pivot. It comes from the
     * constructor or from the styleable attribute at index 0, which defaults to 1.
     */
    private final int rowCount;

    public DeviceColumnLayout(Context context, int rowCount) {
        super(context);
        this.rowCount = rowCount;
    }

    public DeviceColumnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceColumnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(
                context, attrs, R.styleable.DeviceColumnLayout, defStyleAttr, 0);
        // Recycling in finally releases the typed array even if reading the value throws.
        try {
            rowCount = a.getInt(0, 1);
        } finally {
            a.recycle();
        }
    }

    /**
     * Appends one item for info at the end of the column and fades it in. The listener may be
     * null, which leaves the item with no click listener.
     */
    public void addDevice(@NonNull DeviceViewInfo info, @Nullable OnDeviceClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(R.layout.device_column_item, this, false);
        // The holder is stored as the tag so that findHolder can reach it from the child later.
        itemView.setTag(new DeviceViewHolder(getContext(), itemView, info, listener));
        // The item has no size until its first layout, and the pivots depend on child sizes, so
        // the rotation is reapplied then. The listener removes itself, so this runs once per item.
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                itemView.removeOnLayoutChangeListener(this);
                reapplyRotation();
            }
        });
        addView(itemView);
        fadeIn(itemView);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fadeIn(View itemView) {
        // The animator fades the item from fully transparent to opaque. On Jelly Bean and later,
        // withLayer draws the item through a hardware layer while the fade runs.
        itemView.setAlpha(0);
        ViewPropertyAnimator curr = itemView.animate();
        curr = curr.alpha(1);
        if (SdkChecks.isJellyBeanOrLater) {
            curr.withLayer();
        }
    }

    /**
     * Passing the current rotation back through setRotation recomputes the pivots, the child
     * counter-rotation and the translation from the current sizes.
     */
    private void reapplyRotation() {
        setRotation(getRotation());
    }

    private void setChildrenRotation(float rotation) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View itemView = getChildAt(i);
            rotateChild(rotation, itemView);
        }
    }

    /**
     * Rotates the column around a pivot rowCount item heights down: at the right edge for negative
     * angles and at the left edge otherwise, then shifts the column sideways. Example: items 100
     * px high with rowCount 2 give pivotY 200. At 30 degrees sin is 0.5, so translationX is -(200
     * / 2 * 0.5) = -50. At -30 degrees it is +50.
     */
    @Override
    public void setRotation(float rotation) {
        int oneChildHeight = getOneChildHeight();
        int centerY = oneChildHeight * rowCount;
        setPivotY(centerY);

        if (rotation < 0) {
            setPivotX(getWidth());
        } else {
            setPivotX(0);
        }
        super.setRotation(rotation);
        // Children are counter-rotated so they stay upright
        setChildrenRotation(-rotation);
        setTranslationX(-(float) (centerY / 2f * Math.sin(Math.toRadians(rotation))));
    }

    /**
     * Treats the first child's height as the height of every item. With no children it is 0, which
     * puts the pivot at the top and makes the translation 0.
     */
    private int getOneChildHeight() {
        int oneChildHeight = 0;
        if (getChildCount() > 0) {
            oneChildHeight = getChildAt(0).getHeight();
        }
        return oneChildHeight;
    }

    /**
     * Pivoting at the item's centre makes each item turn in place. Halving with integers drops a
     * pixel for odd sizes.
     */
    private void rotateChild(float rotation, View itemView) {
        itemView.setPivotX(itemView.getWidth() / 2);
        itemView.setPivotY(itemView.getHeight() / 2);

        itemView.setRotation(rotation);
    }

    /**
     * Lists each item's name label followed by a comma, so two items give "Children: [Living
     * room,Kitchen,]" and an empty column gives "Children: []".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Children: [");
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View itemView = getChildAt(i);
            TextView nameView = (TextView) itemView.findViewById(com.chromecast.allconnect.casttv.R.id.device_name);
            sb.append(nameView.getText()).append(',');
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Does nothing when no item has deviceId.
     */
    public void setDeviceActive(String deviceId, boolean active) {
        DeviceViewHolder holder = findHolder(deviceId);
        if (holder != null) {
            holder.setActive(active);
        }
    }

    /**
     * Scans the children in order and returns the first holder whose info has deviceId, or null if
     * none does. Every child's tag must be a DeviceViewHolder, and every stored device id must be
     * non-null, because equals is called on it.
     */
    @Nullable
    private DeviceViewHolder findHolder(String deviceId) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            DeviceViewHolder holder = (DeviceViewHolder) child.getTag();
            if (holder.info.getDeviceId().equals(deviceId)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Returns the matching item's icon view, or null when no item matches.
     */
    @Nullable
    public ImageView getDeviceIcon(String deviceId) {
        DeviceViewHolder holder = findHolder(deviceId);
        return holder != null ? holder.deviceIcon : null;
    }

    /**
     * Updates the item whose id matches info's id in place. An unknown id adds no item.
     */
    public void updateDevice(DeviceViewInfo info, OnDeviceClickListener listener) {
        DeviceViewHolder holder = findHolder(info.getDeviceId());
        if (holder != null) {
            holder.update(getContext(), info, listener);
        }
    }

    /**
     * Owns the views of one item and the DeviceViewInfo it currently shows. The three annotated
     * fields are filled by ButterKnife.inject from the item view.
     */
    public static class DeviceViewHolder {
        @InjectView(com.chromecast.allconnect.casttv.R.id.device_name) protected TextView deviceName;
        @InjectView(com.chromecast.allconnect.casttv.R.id.device_image) protected ImageView deviceIcon;
        @InjectView(com.chromecast.allconnect.casttv.R.id.devices_active) protected ImageView activeView;
        private final View itemView;
        /**
         * Replaced whenever the item changes, and compared against incoming info to decide which
         * views to touch.
         */
        private DeviceViewInfo info;
        /**
         * Kept so that making the item inactive can cancel the running pulse. It is null while the
         * item is inactive.
         */
        AlphaAnimation activeAnimation;

        public DeviceViewHolder(Context context, View itemView, DeviceViewInfo info,
                                OnDeviceClickListener listener) {
            // Injection has to run before bind, because bind dereferences the injected views.
            ButterKnife.inject(this, itemView);
            this.itemView = itemView;
            this.info = info;
            bind(context, listener);
        }

        /**
         * Sets the click listener and every view from the stored info, including the active
         * indicator.
         */
        private void bind(Context context, OnDeviceClickListener listener) {
            bindClickListener(listener);

            deviceName.setText(info.getDeviceName());
            deviceIcon.setContentDescription(info.getDeviceName());
            deviceIcon.setBackgroundResource(R.drawable.device_icon_background);
            deviceIcon.setImageResource(info.getIconId());
            updateActiveState(info.isActive());
        }

        /**
         * A null listener clears the item's click listener. The DeviceClickListener captures the
         * current info, so it has to be rebuilt whenever info is replaced.
         */
        private void bindClickListener(OnDeviceClickListener listener) {
            DeviceClickListener clickListener = listener != null ?
                    new DeviceClickListener(info, listener) :
                    null;
            itemView.setOnClickListener(clickListener);
        }

        /**
         * When active, the indicator is shown and its alpha pulses from 1.0 to 0.3 and back every
         * 800 ms, without end. When inactive, it is hidden with GONE and any pulse is cancelled.
         * Calling this with true again starts a fresh animation, which is why callers check for a
         * change first.
         */
        private void updateActiveState(boolean active) {
            if (active) {
                activeView.setVisibility(View.VISIBLE);
                activeAnimation = new AlphaAnimation(1.0f, 0.3f);
                activeAnimation.setDuration(800);
                activeAnimation.setRepeatMode(Animation.REVERSE);
                activeAnimation.setRepeatCount(Animation.INFINITE);
                activeView.startAnimation(activeAnimation);
            } else {
                activeView.setVisibility(View.GONE);
                if (activeAnimation != null) {
                    activeAnimation.cancel();
                    activeAnimation = null;
                }
            }
        }

        /**
         * Acts only on a real change. Because DeviceViewInfo has no setters, info is replaced with
         * a copy from withActive.
         */
        public void setActive(boolean active) {
            if (info.isActive() != active) {
                info = info.withActive(active);
                updateActiveState(active);
            }
        }

        /**
         * Only fields that differ from the stored info touch the views. For the name, the label
         * and the icon's content description are updated.
         */
        public void update(Context context, DeviceViewInfo info, OnDeviceClickListener listener) {
            if (!this.info.getDeviceName().equals(info.getDeviceName())) {
                deviceName.setText(info.getDeviceName());
                deviceIcon.setContentDescription(info.getDeviceName());
            }
            // Icons are compared by resource id. A changed id gets a rounded drawable built by
            // ImageHelper.
            if (this.info.getIconId() != info.getIconId()) {
                deviceIcon.setImageDrawable(
                        ImageHelper.createRoundedDrawable(context, info.getIconId()));
            }
            if (this.info.isActive() != info.isActive()) {
                updateActiveState(info.isActive());
            }
            // Stored after the comparisons above, so that they see the old values.
            this.info = info;
            // Rebinding after info is stored gives the new click listener the updated info. A null
            // listener removes the old one.
            bindClickListener(listener);
        }
    }

    /**
     * Forwards clicks together with the info captured when this listener was built, not the
     * holder's current info.
     */
    static class DeviceClickListener implements View.OnClickListener {
        private final DeviceViewInfo info;
        private final OnDeviceClickListener listener;

        public DeviceClickListener(DeviceViewInfo info, OnDeviceClickListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onDeviceClick(v, info);
        }
    }

    /**
     * Describes one device item: its label, icon resource, device id and whether it is active.
     * Instances come only from create, withActive or a parcel.
     */
    public static class DeviceViewInfo implements Parcelable{
        @StringRes private String deviceName;
        @DrawableRes private int iconId;
        private boolean active;
        private String deviceId;

        /**
         * Fields are read in the order writeToParcel writes them: name, icon id, device id, then
         * active as a byte. The two methods must change together.
         */
        protected DeviceViewInfo(Parcel in) {
            deviceName = in.readString();
            iconId = in.readInt();
            deviceId = in.readString();
            active = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceName);
            dest.writeInt(iconId);
            dest.writeString(deviceId);
            // The boolean goes in as a byte, 1 or 0, and the reading constructor treats any
            // non-zero byte as true.
            dest.writeByte((byte) (active ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static DeviceViewInfo create(@StringRes String deviceName, @DrawableRes int iconId,
                                            String deviceId, boolean active) {
            return new DeviceViewInfo(deviceName, iconId, deviceId, active);
        }

        private DeviceViewInfo(@StringRes String deviceName, @DrawableRes int iconId,
                               String deviceId, boolean active) {
            this.deviceName = deviceName;
            this.iconId = iconId;
            this.deviceId = deviceId;
            this.active = active;
        }

        @StringRes
        public String getDeviceName() {
            return deviceName;
        }

        @DrawableRes
        public int getIconId() {
            return iconId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Returns a new instance that differs only in active and leaves the receiver unchanged.
         */
        public DeviceViewInfo withActive(boolean active) {
            return create(getDeviceName(), getIconId(), getDeviceId(), active);
        }

        /**
         * Compares all four fields and treats two null names, or two null ids, as equal. hashCode
         * mixes the same four fields with the factor 31, so equal instances get equal hashes.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceViewInfo that = (DeviceViewInfo) o;

            return iconId == that.iconId && active == that.active
                    && !(deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
                    && !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null);
        }

        @Override public int hashCode() {
            int result = deviceName != null ? deviceName.hashCode() : 0;
            result = 31 * result + iconId;
            result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
            result = 31 * result + (active ? 1 : 0);
            return result;
        }

        @Override public String toString() {
            return "DeviceViewInfo{" +
                    "deviceName='" + deviceName + '\'' +
                    ", iconId=" + iconId +
                    ", deviceId='" + deviceId + '\'' +
                    ", active=" + active +
                    '}';
        }

        /**
         * Parcelable uses this to rebuild instances. newArray returns an array of the given size
         * filled with nulls.
         */
        public static final Creator<DeviceViewInfo> CREATOR = new Creator<DeviceViewInfo>() {
            @Override
            public DeviceViewInfo createFromParcel(Parcel in) {
                return new DeviceViewInfo(in);
            }

            @Override
            public DeviceViewInfo[] newArray(int size) {
                return new DeviceViewInfo[size];
            }
        };
    }

    /**
     * Receives the clicked item view and the info that item was bound with.
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(View view, DeviceViewInfo info);
    }
}
