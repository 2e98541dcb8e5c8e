/*
 * Declares a bridge that mixes listener-driven calls (open, write, openAt, copyTo) with
 * synchronous path queries and cleanup. write, openAt and copyTo declare checked exceptions that
 * callers must handle.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface FileSystemBridge
{
  void open(DeviceConnectionListener listener);

  void write(DeviceDiscovery listener) throws WifiException, ContextException;

  void openAt(String connectionUrl, DeviceConnectionListener listener) throws AppException;

  void copyTo(String connectionUrl, String fileStart, DeviceConnectionListener listener) throws AppException;

  void delete(String file);

  /**
   * Callers must handle a null result.
   */
  @Nullable
  String readLink(String file);

  boolean isDirectory(String path);

  boolean isFile(String path);

  boolean exists(String path);

  void flush();

  @NonNull
  String getRootPath();
}
