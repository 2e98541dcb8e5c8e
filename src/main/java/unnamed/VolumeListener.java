/*
 * Callback that receives a changed volume as a double.
 */
package unnamed;

public interface VolumeListener {
    void onVolumeChanged(double volume);
}
