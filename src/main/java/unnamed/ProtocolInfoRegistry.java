/*
 * Builds two fixed sets of DLNA attributes when the class loads: one for streamed audio and video,
 * and one for interactive content such as images. It also builds a table from exact MIME strings
 * to DLNA profiles that use those sets. getProtocolInfo corrects the incoming MIME type and then
 * looks it up in the table. If there is no entry, it falls back to generic HTTP_GET protocol info
 * chosen by media category. In the shown code these static maps are filled only in the static
 * initializer and are only read after that.
 */
package unnamed;

import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.dlna.DLNAAttribute;
import org.jupnp.support.model.dlna.DLNAConversionIndicator;
import org.jupnp.support.model.dlna.DLNAConversionIndicatorAttribute;
import org.jupnp.support.model.dlna.DLNAFlags;
import org.jupnp.support.model.dlna.DLNAFlagsAttribute;
import org.jupnp.support.model.dlna.DLNAOperations;
import org.jupnp.support.model.dlna.DLNAOperationsAttribute;
import org.jupnp.support.model.dlna.DLNAPlaySpeedAttribute;
import org.jupnp.support.model.dlna.DLNAProfiles;
import org.jupnp.support.model.dlna.DLNAProtocolInfo;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ProtocolInfoRegistry {

	/**
	 * Attributes for images: play speed 1, no seek operations, DLNA 1.5 with interactive and
	 * background transfer modes, and no conversion.
	 */
	static final EnumMap<DLNAAttribute.Type, DLNAAttribute<?>> interactiveFlags =
		new EnumMap<DLNAAttribute.Type, DLNAAttribute<?>>(DLNAAttribute.Type.class);

	/**
	 * Attributes for audio and video: play speed 1, byte-range seeking, DLNA 1.5 with connection
	 * stall, streaming and background transfer modes, and no conversion.
	 */
	static final EnumMap<DLNAAttribute.Type, DLNAAttribute<?>> streamingFlags =
		new EnumMap<DLNAAttribute.Type, DLNAAttribute<?>>(DLNAAttribute.Type.class);

	/**
	 * Keys are exact strings, so several spellings map to the same profile: image/jpeg and
	 * image/jpg, audio/mp3 and audio/mpeg, audio/wma and audio/x-ms-wma.
	 */
	static final Map<String, DLNAProtocolInfo> mimeProfiles = new HashMap<String, DLNAProtocolInfo>();

	/**
	 * A JPEG thumbnail profile with the interactive flags; getProtocolInfo never returns it.
	 */
	static final DLNAProtocolInfo thumbnailProfile;

	static {

		streamingFlags.put(DLNAAttribute.Type.DLNA_ORG_PS, new DLNAPlaySpeedAttribute(new String[]{"1"}));
		streamingFlags.put(DLNAAttribute.Type.DLNA_ORG_OP, new DLNAOperationsAttribute(DLNAOperations.RANGE));
		streamingFlags.put(
			DLNAAttribute.Type.DLNA_ORG_FLAGS,
			new DLNAFlagsAttribute(DLNAFlags.DLNA_V15, DLNAFlags.CONNECTION_STALL,
				DLNAFlags.STREAMING_TRANSFER_MODE, DLNAFlags.BACKGROUND_TRANSFERT_MODE));
		streamingFlags.put(DLNAAttribute.Type.DLNA_ORG_CI, new DLNAConversionIndicatorAttribute(DLNAConversionIndicator.NONE));
		interactiveFlags.put(DLNAAttribute.Type.DLNA_ORG_PS, new DLNAPlaySpeedAttribute(new String[]{"1"}));
		interactiveFlags.put(DLNAAttribute.Type.DLNA_ORG_OP, new DLNAOperationsAttribute(DLNAOperations.NONE));
		interactiveFlags.put(DLNAAttribute.Type.DLNA_ORG_FLAGS, new DLNAFlagsAttribute(
			DLNAFlags.DLNA_V15, DLNAFlags.INTERACTIVE_TRANSFERT_MODE, DLNAFlags.BACKGROUND_TRANSFERT_MODE));
		interactiveFlags.put(DLNAAttribute.Type.DLNA_ORG_CI, new DLNAConversionIndicatorAttribute(DLNAConversionIndicator.NONE));
		mimeProfiles.put("image/jpeg", new DLNAProtocolInfo(DLNAProfiles.JPEG_LRG,
			interactiveFlags));
		mimeProfiles.put("image/jpg", new DLNAProtocolInfo(DLNAProfiles.JPEG_LRG,
			interactiveFlags));
		mimeProfiles.put("audio/mp3", new DLNAProtocolInfo(DLNAProfiles.MP3,
			streamingFlags));
		mimeProfiles.put("audio/mpeg", new DLNAProtocolInfo(DLNAProfiles.MP3, streamingFlags));
		mimeProfiles.put("audio/wma", new DLNAProtocolInfo(DLNAProfiles.WMAFULL,
			streamingFlags));
		mimeProfiles.put("audio/x-ms-wma", new DLNAProtocolInfo(DLNAProfiles.WMAFULL,
			streamingFlags));
		mimeProfiles.put("audio/aac", new DLNAProtocolInfo(DLNAProfiles.AAC_ISO,
			streamingFlags));
		mimeProfiles.put("audio/mp4", new DLNAProtocolInfo(DLNAProfiles.AAC_ISO_320,
			streamingFlags));
		mimeProfiles.put("audio/pcm", new DLNAProtocolInfo(DLNAProfiles.LPCM, streamingFlags));
		mimeProfiles.put("video/3gp", new DLNAProtocolInfo(
			DLNAProfiles.AVC_3GPP_BL_QCIF15_AAC, streamingFlags));
		mimeProfiles.put("video/avi", new DLNAProtocolInfo(DLNAProfiles.AVI, streamingFlags));
		mimeProfiles.put("video/mp4", new DLNAProtocolInfo(
			DLNAProfiles.AVC_MP4_BL_CIF15_AAC_520, streamingFlags));
		// video/mov reuses the same MP4 profile as video/mp4.
		mimeProfiles.put("video/mov", new DLNAProtocolInfo(
			DLNAProfiles.AVC_MP4_BL_CIF15_AAC_520, streamingFlags));
		mimeProfiles.put("video/ts", new DLNAProtocolInfo(
			DLNAProfiles.AVC_TS_BL_CIF15_AAC_ISO, streamingFlags));
		mimeProfiles.put("video/wmv", new DLNAProtocolInfo(
			DLNAProfiles.AVC_TS_MP_SD_MPEG1_L3_ISO, streamingFlags));
		thumbnailProfile = new DLNAProtocolInfo(DLNAProfiles.JPEG_TN, interactiveFlags);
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
	static DLNAProtocolInfo getProtocolInfo(String mimeType) {

		// A null type is rejected here as an invalid-argument error before it can reach the string
		// tests below.
		if (mimeType == null) {
			throw new ContextRuntimeException(
				StreamingError.INVALID_ARGUMENTS);
		}
		// The lookup uses the corrected form, so a table key only matches if it equals what
		// correctMimeType produces.
		mimeType = MimeUtils.correctMimeType(mimeType);
		DLNAProtocolInfo protocolInfo;

		// An exact table match wins over everything else. The fallbacks use substring tests, so a
		// type such as video/x-matroska, which has no entry but contains "video", gets HTTP_GET
		// info with the streaming flags.
		if (mimeProfiles.get(mimeType) != null) {
			protocolInfo = mimeProfiles.get(mimeType);
		} else if (mimeType.contains("image")) {
			// The "image" test comes before the video and audio test, so a type containing both
			// words gets the interactive flags.
			protocolInfo = new DLNAProtocolInfo(Protocol.HTTP_GET, "*", mimeType,
				interactiveFlags);
		} else if (mimeType.contains("video") || mimeType.contains("audio")) {
			protocolInfo = new DLNAProtocolInfo(Protocol.HTTP_GET, "*", mimeType,
				streamingFlags);
		} else {
			// Reached when a type contains none of "image", "video" or "audio". Such a type gets
			// only protocol, network and MIME fields, with "*" for the extra attributes.
			Logger.logf("Couldn't generate additional DLNAProtocolInfo, mimeType=%s",
				mimeType);
			// No additional parameters, leave them implicit
			protocolInfo = new DLNAProtocolInfo(Protocol.HTTP_GET, "*", mimeType, "*");
		}
		return protocolInfo;
	}
}
