package unnamed;

/**
 * different types that this library can recognize.
 */
public enum MediaType2 {
    /**
     * Renaming or reordering constants changes name() and ordinal() values.
     */
    AUDIO,
    IMAGE,
    VIDEO
}
