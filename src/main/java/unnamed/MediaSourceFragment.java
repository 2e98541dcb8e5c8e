/*
 * Builds a MediaContentComponent from a device id, a MediaType2 and a source type that one of two
 * factory methods writes into the arguments. In onAttach the source type picks the factory:
 * SourceType.FACEBOOK needs a non-empty token, and any other source gets the local component. The
 * fragment is retained, so the component is built at most once per instance and reused across
 * configuration changes; get() and requirePresenter() throw until it exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * A retained {@linkplain Fragment} that builds a {@link MediaContentComponent} from its
 * {@linkplain #getArguments() arguments}.
 *
 * @see ValueProvider
 * @see MediaContentComponent
 */
public class MediaSourceFragment extends Fragment implements ValueProvider<MediaContentComponent> {

    /**
     * Needed for framework recreation; construct through newLocalInstance or newFacebookInstance
     * so the arguments exist.
     */
    @Deprecated
    public MediaSourceFragment() {
    }

    /**
     * Creates a fragment for locally supplied media.
     *
     * @param deviceId The device id
     * @param mediaType The {@link MediaType2}
     * @return The {@link MediaSourceFragment}
     */
    @NonNull
    public static MediaSourceFragment newLocalInstance(String deviceId, MediaType2 mediaType) {
        MediaSourceFragment f = new MediaSourceFragment();

        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, deviceId);
        args.putString(MEDIA_TYPE_ARG, mediaType.name());
        // No token key is written here, so onAttach takes the local branch.
        args.putString(SOURCE_TYPE_ARG, SourceType.LOCAL.name());
        f.setArguments(args);

        return f;
    }

    /**
     * Creates a fragment for Facebook supplied media.
     *
     * @param deviceId The device id
     * @param mediaType The {@link MediaType2}
     * @param facebookToken The Facebook access token
     * @return The {@link MediaSourceFragment}
     */
    @NonNull
    public static MediaSourceFragment newFacebookInstance(String deviceId, MediaType2 mediaType, String facebookToken) {
        MediaSourceFragment f = new MediaSourceFragment();

        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, deviceId);
        args.putString(MEDIA_TYPE_ARG, mediaType.name());
        args.putString(SOURCE_TYPE_ARG, SourceType.FACEBOOK.name());
        // A null or empty token is stored as given; onAttach then builds no component.
        args.putString(FACEBOOK_TOKEN_ARG, facebookToken);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (presenter == null) {
            String id = getArguments().getString(DEVICE_ID_ARG);
            MediaType2 type = MediaType2.valueOf(getArguments().getString(MEDIA_TYPE_ARG));
            // Both enums are stored by name, and valueOf throws if a stored name matches no
            // constant.
            SourceType sourceType = SourceType.valueOf(getArguments().getString(SOURCE_TYPE_ARG));

            if (SourceType.FACEBOOK == sourceType) {
                // A missing or null token yields the default "", and an empty token leaves
                // presenter null, so a later requirePresenter call throws IllegalStateException
                // even after attachment.
                String token = getArguments().getString(FACEBOOK_TOKEN_ARG, "");
                if (!TextUtils.isEmpty(token)) {
                    presenter = MediaContentComponent.Factory.createFacebookComponent(AllConnectApplication.getComponent(), id, type, token);
                }
            } else {
                // Every source type other than FACEBOOK, LOCAL included, goes through this branch.
                presenter = MediaContentComponent.Factory.createLocalComponent(AllConnectApplication.getComponent(), id, type);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @NonNull
    public MediaContentComponent requirePresenter() {
        if (presenter == null) {
            throw new IllegalStateException(
                    "onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }
        return presenter;
    }

    @NonNull
    @Override
    public MediaContentComponent get() {
        return requirePresenter();
    }

    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";
    private static final String MEDIA_TYPE_ARG = "MEDIA_TYPE_ARG";
    private static final String SOURCE_TYPE_ARG = "SOURCE_TYPE_ARG";
    private static final String FACEBOOK_TOKEN_ARG = "FACEBOOK_TOKEN_ARG";

    private MediaContentComponent presenter;
}
