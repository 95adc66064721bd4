package com.belletec.eventAnalyzer.data;

import com.belletec.sdk.base.ntp.NTPClient.ICalibratedTime;

/**
 * One queued report: its body, channel, signature and clock.
 */
public class ReportInfo {
    private ICalibratedTime calibratedTime;
    private int channelType;
    private String sendData;
    private IngestSignature ingestSignature;

    public ICalibratedTime getCalibratedTime() {
        return calibratedTime;
    }

    public void setCalibratedTime(ICalibratedTime calibratedTime) {
        this.calibratedTime = calibratedTime;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getSendData() {
        return sendData;
    }

    public void setSendData(String sendData) {
        this.sendData = sendData;
    }

    public IngestSignature getIngestSignature() {
        return ingestSignature;
    }

    public void setIngestSignature(IngestSignature ingestSignature) {
        this.ingestSignature = ingestSignature;
    }
}
