/*
 * Shared source path, output flag and 1408-byte frameSize, plus the init, decode, release and seek
 * contract for audio handlers.
 */
package unnamed;

public abstract class MusicHandler {
    protected String sourcePath = null;
    protected boolean outputFlag = false;
    protected int frameSize = 1408;

    protected abstract void init();

    public abstract int decode();

    public abstract void release();

    public abstract int seek(int time);
}
