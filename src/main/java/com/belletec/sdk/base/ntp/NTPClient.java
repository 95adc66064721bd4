/*
 * Estimates how far the device clock is from NTP time, and uses that estimate to turn monotonic
 * elapsed-realtime readings into calibrated dates. check() on the shared CalibratedTimeWithNTP
 * asks each server in turn through one NTPClient. That client's requestTime sends a 48-byte
 * request over UDP and computes mOffSet from the timestamps in the reply. On the first success,
 * the calibrated wall time and the elapsed realtime at that moment are stored under the instance
 * lock, and get() later extrapolates from that pair. Until a check succeeds, get() falls back to
 * the local clock.
 */
package com.belletec.sdk.base.ntp;

import android.os.SystemClock;

import com.belletec.sdk.base.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public final class NTPClient {
  private static final int NTP_PORT = 123;
  private static final int NTP_PACKET_SIZE = 48;
  private static final int NTP_MODE_CLIENT = 3;
  private static final int NTP_VERSION = 3;
  private static final long OFFSET_1900_TO_1970 = 2208988800L;
  private static final int ORIGINATE_TIME_OFFSET = 24;
  private static final int RECEIVE_TIME_OFFSET = 32;
  private static final int TRANSMIT_TIME_OFFSET = 40;
  /**
   * Built with the no-argument constructor, so its check() reads sNTP_SERVERS when it runs and
   * sees any later setServers call.
   */
  public static final CalibratedTimeWithNTP sCalibratedTimeWithNTP = new CalibratedTimeWithNTP();

  private static String[] sNTP_SERVERS = {"ntp.aliyun.com", "time.android.com", "cn.pool.ntp.org"};
  /**
   * Milliseconds to add to System.currentTimeMillis() to get server time; it changes only when
   * requestTime succeeds and stays 0 before that.
   */
  private long mOffSet;

  /**
   * Replaces the servers that check() asks, e.g. to point the SDK at this machine.
   */
  public static void setServers(String... servers) {
    // Passing no servers leaves an empty array, and check() then asks nothing and leaves the
    // calibration as it was.
    sNTP_SERVERS = servers;
  }

  public static void check() {
    sCalibratedTimeWithNTP.check();
  }

  public long getOffset() {
    return mOffSet;
  }

  public boolean requestTime(String host, int timeout) {
    DatagramSocket socket = null;
    boolean success = false;
    try {
      InetAddress address;

      socket = new DatagramSocket();
      socket.setSoTimeout(timeout);
      address = InetAddress.getByName(host);
      byte[] buffer = new byte[NTP_PACKET_SIZE];
      DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
      // First byte is 3 | (3 << 3) = 27: leap indicator 0, version 3, mode 3 (client).
      buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
      long requestTicks = System.currentTimeMillis();
      long requestTime = SystemClock.elapsedRealtime();
      writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

      socket.send(request);

      // The reply is received into the same buffer, overwriting the request bytes that were just
      // sent.
      DatagramPacket response = new DatagramPacket(buffer, buffer.length);
      socket.receive(response);
      // The round-trip time is measured on the monotonic clock and added to the send time, so a
      // wall-clock change during the request does not distort the arrival time.
      long responseTicks = requestTicks + SystemClock.elapsedRealtime() - requestTime;

      long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
      long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
      long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
      // Standard SNTP offset ((T2 - T1) + (T3 - T4)) / 2, where the originate field echoes the
      // transmit time the client sent. Example: originate 1000, receive 1100, transmit 1110,
      // arrival 1050 gives (100 + 60) / 2 = 80 ms.
      mOffSet = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;
      success = true;
    } catch (Exception e) {
      Logger.INSTANCE.logError("NTPClient=>requestTime request time failed: " + e.getMessage());
    } finally {
      if (socket != null) {
        socket.close();
      }
    }

    return success;
  }

  private long read32(byte[] buffer, int offset) {
    byte b0 = buffer[offset];
    byte b1 = buffer[offset + 1];
    byte b2 = buffer[offset + 2];
    byte b3 = buffer[offset + 3];
    // Turns a signed byte into its unsigned value 0..255; for example, byte -1 (0xFF) gives 0x7F +
    // 0x80 = 255.
    int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
    int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
    int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
    int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;
    return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
  }

  private long readTimeStamp(byte[] buffer, int offset) {
    long seconds = read32(buffer, offset);
    long fraction = read32(buffer, offset + 4);
    // Converts seconds since 1900 to Unix milliseconds and scales the 32-bit fraction to
    // milliseconds; a fraction of 0x80000000 adds 500.
    return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
  }

  private void writeTimeStamp(byte[] buffer, int offset, long time) {
    long seconds = time / 1000L;
    long milliseconds = time - seconds * 1000L;
    seconds += OFFSET_1900_TO_1970;
    buffer[offset++] = (byte) (seconds >> 24);
    buffer[offset++] = (byte) (seconds >> 16);
    buffer[offset++] = (byte) (seconds >> 8);
    buffer[offset++] = (byte) (seconds >> 0);

    // For example, time 1500 gives seconds 1 and milliseconds 500, so the fraction is 0x80000000.
    // The lowest fraction byte is filled with a random value instead of the computed one.
    long fraction = milliseconds * 0x100000000L / 1000L;
    buffer[offset++] = (byte) (fraction >> 24);
    buffer[offset++] = (byte) (fraction >> 16);
    buffer[offset++] = (byte) (fraction >> 8);
    buffer[offset++] = (byte) (Math.random() * 255.0);
  }

  public interface ICalibratedTime {
    Date get(long monotonicTime);
  }

  public static class CalibratedTimeWithNTP implements NTPClient.ICalibratedTime {
      private static final int DEFAULT_TIME_OUT = 5 * 1000;
      //set to 0 as default value
      private long startTime = 0;
      private long mSystemElapsedRealtime = 0;

      // Null for the shared instance, which is built before sNTP_SERVERS is set.
      private String[] mServers;

      public CalibratedTimeWithNTP() {

      }

      public CalibratedTimeWithNTP(String[] servers) {
          mServers = servers;
      }

      /**
       * Tries the servers in order and stops at the first that answers. Each attempt can block for
       * up to DEFAULT_TIME_OUT on receive. If every server fails, the earlier calibration stays.
       */
      public void check() {
          boolean success;
          String logInfo;
          NTPClient curCheckNTPClient = new NTPClient();
          for (String sNTP_SERVER : mServers != null ? mServers : sNTP_SERVERS) {
              logInfo = "NTPClient=>check(): start check server url: " + sNTP_SERVER;
              Logger.INSTANCE.logDebug(logInfo);
              success = curCheckNTPClient.requestTime(sNTP_SERVER, DEFAULT_TIME_OUT);
              if (success) {
                  long offset = curCheckNTPClient.getOffset();
                  logInfo = "NTPClient=>check(): offset from " + sNTP_SERVER + " is: " + offset;
                  Logger.INSTANCE.logDebug(logInfo);
                  //keep the NTP time and the elapsed realtime at this point, get() uses them to calculate actual time.
                  synchronized (this) {
                      startTime = System.currentTimeMillis() + offset;
                      mSystemElapsedRealtime = SystemClock.elapsedRealtime();
                  }
                  break;
              }
          }
      }

      @Override
      public synchronized Date get(long monotonicTime) {
          if (mSystemElapsedRealtime == 0){
              return  new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + monotonicTime);
          }
          return new Date(monotonicTime - mSystemElapsedRealtime + startTime);
      }
  }
}
