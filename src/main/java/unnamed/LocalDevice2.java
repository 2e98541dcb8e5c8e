/*
 * Wraps one injected Device as a DeviceHolder that is reported connected at once. Adding a
 * listener, or connecting with any password, immediately calls onDeviceConnected with the device.
 * The id, media types and connection state come from the device, giving null or false when it is
 * null, and the name is always "Local".
 */
package unnamed;

import android.support.annotation.Nullable;

import java.util.Set;

import javax.inject.Inject;

/**
 * Holds the local device.
 */
public class LocalDevice2 implements DeviceHolder {

  private final Device device;

  @Inject
  public LocalDevice2(final Device device) {
    this.device = device;
  }

  @Override
  public void addListener(DeviceConnectionListener listener) {
    // The listener runs on the caller's thread before addListener returns, and it is not stored.
    listener.onDeviceConnected(device);
  }

  @Override
  public void stopConnection() {

  }

  @Override
  public void disconnectDevice() {

  }

  @Nullable
  @Override
  public String getDeviceId() {
    return device != null ? device.getAddress(): null;
  }

  @Nullable
  @Override
  public String getDeviceName() {
    return "Local";
  }

  @Nullable
  @Override
  public DeviceType getDeviceIcon() {
    return null;
  }

  @Override
  public Device getDevice() {
    return device;
  }

  @Nullable
  @Override
  public Set<MediaType2> getDeviceTypes() {
    return device != null ? device.getSupportedMediaTypes(): null;
  }

  @Override
  public boolean isDeviceConnected() {
    return device != null && device.isConnected();
  }

  @Override
  public boolean isDeviceReady() {
    return false;
  }

  @Override
  public void connectWithPassword(String password, DeviceConnectionListener connectedCallback) {
    connectedCallback.onDeviceConnected(device);
  }

  @Override
  public boolean isPasswordSet() {
    return false;
  }
}
