package unnamed;

/**
 * different types of media sources that this library can handle.
 */
public enum SourceType {
    /**
     * browseDirectory routes only DMS and DROPBOX; DispatchProvider serves DROPBOX alone.
     */
    LOCAL,
    DMS,
    FACEBOOK,
    DROPBOX,
    ONLINE,
    YOUTUBE,
    VIMEO,
    TED
}
