/*
 * Lists the report channel kinds, each paired with an int code.
 */
package com.belletec.eventAnalyzer.tools;

public final class Constants {
public enum ReportChannel {
  CHANNEL_TYPE_PRJ(0),
  CHANNEL_TYPE_FUNNY_SDK(1);

  public int value;

  ReportChannel(int value) {
    this.value = value;
  }
}
}
