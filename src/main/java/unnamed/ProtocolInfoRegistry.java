package unnamed;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps MIME types to DLNA protocol info. The tables are filled once in the static initializer and
 * only read afterwards.
 */
public class ProtocolInfoRegistry {

	static final EnumMap<DlnaParameter.Key, DlnaParameter> interactiveFlags =
		new EnumMap<DlnaParameter.Key, DlnaParameter>(DlnaParameter.Key.class);

	/**
	 * Streaming flags allow range requests and streaming transfer for audio and video. Interactive
	 * flags allow no operations and use interactive transfer, for images.
	 */
	static final EnumMap<DlnaParameter.Key, DlnaParameter> streamingFlags =
		new EnumMap<DlnaParameter.Key, DlnaParameter>(DlnaParameter.Key.class);

	static final Map<String, ProtocolInfo> mimeProfiles = new HashMap<String, ProtocolInfo>();

	static final ProtocolInfo thumbnailProfile;

	static {

		streamingFlags.put(DlnaParameter.Key.DLNA_ORG_PS, new PlaySpeedParam(new String[]{"1"}));
		streamingFlags.put(DlnaParameter.Key.DLNA_ORG_OP, new OperationParam(DlnaOperation.RANGE));
		streamingFlags.put(
			DlnaParameter.Key.DLNA_ORG_FLAGS,
			new FlagsParam(DlnaFlag.DLNA_V15, DlnaFlag.CONNECTION_STALL,
				DlnaFlag.STREAMING_TRANSFER_MODE, DlnaFlag.BACKGROUND_TRANSFERT_MODE));
		streamingFlags.put(DlnaParameter.Key.DLNA_ORG_CI, new ConversionParam(ConversionIndicator.NONE));
		interactiveFlags.put(DlnaParameter.Key.DLNA_ORG_PS, new PlaySpeedParam(new String[]{"1"}));
		interactiveFlags.put(DlnaParameter.Key.DLNA_ORG_OP, new OperationParam(DlnaOperation.NONE));
		interactiveFlags.put(DlnaParameter.Key.DLNA_ORG_FLAGS, new FlagsParam(
			DlnaFlag.DLNA_V15, DlnaFlag.INTERACTIVE_TRANSFERT_MODE, DlnaFlag.BACKGROUND_TRANSFERT_MODE));
		interactiveFlags.put(DlnaParameter.Key.DLNA_ORG_CI, new ConversionParam(ConversionIndicator.NONE));
		// Both "image/jpeg" and "image/jpg" are listed so either spelling finds the profile.
		// Lookups are exact and case-sensitive.
		mimeProfiles.put("image/jpeg", new ProtocolInfo(DlnaProfile.JPEG_LRG,
			interactiveFlags));
		mimeProfiles.put("image/jpg", new ProtocolInfo(DlnaProfile.JPEG_LRG,
			interactiveFlags));
		mimeProfiles.put("audio/mp3", new ProtocolInfo(DlnaProfile.MP3,
			streamingFlags));
		mimeProfiles.put("audio/mpeg", new ProtocolInfo(DlnaProfile.MP3, streamingFlags));
		mimeProfiles.put("audio/wma", new ProtocolInfo(DlnaProfile.WMAFULL,
			streamingFlags));
		mimeProfiles.put("audio/x-ms-wma", new ProtocolInfo(DlnaProfile.WMAFULL,
			streamingFlags));
		mimeProfiles.put("audio/aac", new ProtocolInfo(DlnaProfile.AAC_ISO,
			streamingFlags));
		mimeProfiles.put("audio/mp4", new ProtocolInfo(DlnaProfile.AAC_ISO_320,
			streamingFlags));
		mimeProfiles.put("audio/pcm", new ProtocolInfo(DlnaProfile.LPCM, streamingFlags));
		mimeProfiles.put("video/3gp", new ProtocolInfo(
			DlnaProfile.AVC_3GPP_BL_QCIF15_AAC, streamingFlags));
		mimeProfiles.put("video/avi", new ProtocolInfo(DlnaProfile.AVI, streamingFlags));
		mimeProfiles.put("video/mp4", new ProtocolInfo(
			DlnaProfile.AVC_MP4_BL_CIF15_AAC_520, streamingFlags));
		mimeProfiles.put("video/mov", new ProtocolInfo(
			DlnaProfile.AVC_MP4_BL_CIF15_AAC_520, streamingFlags));
		mimeProfiles.put("video/ts", new ProtocolInfo(
			DlnaProfile.AVC_TS_BL_CIF15_AAC_ISO, streamingFlags));
		mimeProfiles.put("video/wmv", new ProtocolInfo(
			DlnaProfile.AVC_TS_MP_SD_MPEG1_L3_ISO, streamingFlags));
		// Thumbnails use the JPEG_TN profile with interactive flags, unlike full images.
		thumbnailProfile = new ProtocolInfo(DlnaProfile.JPEG_TN, interactiveFlags);
	}

	/**
	 * Generate protocol info required by DLNA media renderers for the given
	 * mime type.
	 *
	 * @param mimeType
	 *            media to generate profile
	 *
	 * @return profile by DLNA/IANA standards
	 *
	 * @throws ContextRuntimeException if the mime type is null
	 */
	static ProtocolInfo getProtocolInfo(String mimeType) {

		if (mimeType == null) {
			throw new ContextRuntimeException(
				StreamingError.INVALID_ARGUMENTS);
		}
		// Correction runs before the lookup, so map keys must be in corrected form.
		mimeType = MimeUtils.correctMimeType(mimeType);
		ProtocolInfo protocolInfo;

		// The fallback order is an exact match, then a type containing "image", then "video" or
		// "audio", else wildcard parameters. For example, "image/png" gets interactive flags and
		// "application/pdf" gets "*".
		if (mimeProfiles.get(mimeType) != null) {
			protocolInfo = mimeProfiles.get(mimeType);
		} else if (mimeType.contains("image")) {
			protocolInfo = new ProtocolInfo(TransportProtocol.HTTP_GET, "*", mimeType,
				interactiveFlags);
		} else if (mimeType.contains("video") || mimeType.contains("audio")) {
			protocolInfo = new ProtocolInfo(TransportProtocol.HTTP_GET, "*", mimeType,
				streamingFlags);
		} else {
			Logger.logf("Couldn't generate additional ProtocolInfo, mimeType=%s",
				mimeType);
			// No additional parameters, leave them implicit
			protocolInfo = new ProtocolInfo(TransportProtocol.HTTP_GET, "*", mimeType, "*");
		}
		return protocolInfo;
	}
}
