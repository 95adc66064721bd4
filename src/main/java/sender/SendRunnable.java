/*
 * Sends stored events from the local database in batches per channel and writes each outcome back
 * to the database. run loops forever on a one-second tick; it sends every channel on each pass
 * while a retry is pending, or else every workDelayTime ticks. flush sends one channel on demand
 * from another thread. sendReport reads up to the report size limit of rows, signs them with a
 * fresh nonce and timestamp, and posts them. It then rewrites each message as its own row, with a
 * flag chosen by the response. The tick counter is shared across threads, while the retry count is
 * kept per thread.
 */
package sender;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.data.SendConfigSettings;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.sdk.base.ntp.NTPClient.ICalibratedTime;

import app.util.AppLog;
import app.util.IngestClient;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SendRunnable implements Runnable {
    /**
     * With a base of 1, tickCount % retryBase is always 0, so the retry branch in run fires on
     * every pass once the loop thread's retry count is nonzero.
     */
    private final int retryBase = 1;
    private final Random random = new Random();
    private boolean running = false;
    private int tickCount = retryBase;

    private ICalibratedTime calibratedTime;
    private ConcurrentHashMap signatures;

    /**
     * Holds the retry count as an Integer per thread. The run-loop thread and the handler thread
     * that calls flush each see their own count, which is set to 0 on first read.
     */
    ThreadLocal retryTimeLocal = new ThreadLocal();

    public SendRunnable(ICalibratedTime calibratedTime, ConcurrentHashMap ingestSignatureHM) {
        this.calibratedTime = calibratedTime;
        this.signatures = ingestSignatureHM;

        //重试等待初始化
        resetRetryTime();
        AppLog.log("SendRunnable-> init");
    }

    public final void run() {

        while (true) {
            running = true;
            // Read on each pass, so a changed delay takes effect without restarting the loop; a
            // value of 0 turns the periodic branch off.
            int workDelayTime = SendConfigSettings.getWorkDelayTime();
            if (getRetryTime() != 0 && (tickCount % retryBase) == 0) {
                resetTickCount();
                //多通道AK和SK发送上报
                if(!signatures.isEmpty()){
                    // Each key is cast to an Integer channel type and sent in turn; sendReport
                    // itself skips channels that cannot be signed, and does nothing while sending
                    // is disabled.
                    for (Object key:signatures.keySet()){
                        int index = (Integer)key;
                        this.sendReport(false,index);
                    }
                }
            } else if (workDelayTime != 0 && (tickCount % workDelayTime) == 0) {
                if (!signatures.isEmpty()) {
                    for (Object key:signatures.keySet()){
                        int index = (Integer)key;
                        this.sendReport(false,index);
                    }
                    resetTickCount();
                    // The database size is checked only after a periodic send, which ties the
                    // check to the same interval.
                    DBProcessor.getInstance().judgeDBSize();
                }
            }
            try {
                // The increment happens before the one-second sleep on every pass; an interrupt
                // only ends that sleep early.
                tickCount++;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void flush(int channelType) {
        try {
            // Nothing is sent while normal reporting is off. The shared tick is reset before
            // sending, which pushes back the next periodic send.
            if (SendConfigSettings.isNormalReport()) {
                resetTickCount();
                IngestSignature signature = (IngestSignature) signatures.get(channelType);
                if (signature==null){
                    return;
                }
                if(TextUtils.isEmpty(signature.getAccessKeyId())||TextUtils.isEmpty(signature.getAccessKeySecret())){
                    return;
                }
                // true marks the call as a flush, which lets sendReport flush again while rows
                // remain.
                sendReport(true,channelType);
            }
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> flush error: " + e.getMessage());
        }
    }

    private int getRetryTime() {
        try {
            Object  retry_time = retryTimeLocal.get();
            // A thread that has never set a count reads null, so 0 is stored and returned.
            if (retry_time==null) {
                retryTimeLocal.set(0);
                return 0;
            } else{
                return (Integer)retry_time;
            }
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> getRetryTime error: " + e.getMessage());
        }
        return 0;
    }

    private void resetTickCount() {
        tickCount = retryBase;
    }

    private void setRetryTime(int value) {
        try {
            retryTimeLocal.set(value);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> resetRetryTime error: " + e.getMessage());
        }
    }

    private void saveToDatabase(String str, int channelType, int isNormalReport) {
        try {
            //按系统启动运行时间计算校准时间
            Date now = calibratedTime.get(SystemClock.elapsedRealtime());
            DBProcessor.getInstance().insertOrUpdate(str, now.getTime(), channelType, isNormalReport);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> saveObjToDB error: " + e.getMessage());
        }
    }

    private void saveArrayToDB(JSONArray datas, int channelType, int savetype) {
        JSONObject item = null;
        // Each element is wrapped as {"messages":[item]}, the single-message shape reportEvent
        // produces, because getDataFromDB later reads only the first message of each row. A
        // failing element is logged and the remaining ones are still saved.
        for (int index = 0; index < datas.length(); index++) {
            try {
                item = datas.getJSONObject(index);
                JSONObject messageData = new JSONObject();
                JSONArray messages = new JSONArray();
                messages.put(item);
                messageData.put("messages", messages);
                saveToDatabase(messageData.toString(), channelType, savetype);
            } catch (Throwable ex) {
                if (AppLog.isEnabled())
                    AppLog.error("SendRunnable -> parse again save data error: " + ex.getMessage());
            }
        }
    }

    private void resetRetryTime() {
        try {
            retryTimeLocal.set(0);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> resetRetryTime error: " + e.getMessage());
        }
    }

    private JSONArray getDataFromDB(int channelType) {
        try {
            JSONArray messageData = null;
            JSONArray messages = null;
            JSONObject item = null;
            int limitSize = ConfigSettings.getReportSizeLimit();
            // The first argument is a limit string, for example "0, 50" when the size limit is 50,
            // which asks for at most that many rows of the channel.
            JSONArray tmpValue = DBProcessor.getInstance().getEventData("0, " + limitSize,channelType, false);
            if (tmpValue == null){
                return messages;
            }
            int dataSize = tmpValue.length();
            // A null or empty result returns null, which makes sendReport return without posting.
            if (dataSize <= 0){
                return messages;
            }
            messages = new JSONArray();
            for (int i = 0; i < dataSize; i++) {
                item = tmpValue.getJSONObject(i);
                if(item!=null){
                    String data_value = item.getString("data");
                    int reportType = item.getInt("channel_type");
                    // Each row's data column is parsed as a JSON object, and only the first entry
                    // of its messages array is collected, so a row contributes exactly one
                    // message.
                    JSONObject messageObject = new JSONObject(data_value);
                    messageObject.put("channel_type",reportType);//增加通道类型
                    messages.put(messageObject.getJSONArray("messages").getJSONObject(0));
                }
            }
            return messages;
        } catch (Exception ex) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> getDataFromDB error: " + ex.getMessage());
        }
        // Any parse or database failure discards the batch for this call by returning null.
        return null;
    }

    /**
     * synchronized stops the loop thread and a flushing handler thread from posting batches on
     * this instance at the same time; a nested flush from inside re-enters the same lock.
     */
    private synchronized void sendReport(boolean isSyncEnqueue, int channelType) {
        if (!ConfigSettings.canSend()) {
            return;
        }
        IngestSignature ais = (IngestSignature) signatures.get(channelType);
        if (ais == null){
            return;
        }
        if(TextUtils.isEmpty(ais.getAccessKeyId())||TextUtils.isEmpty(ais.getAccessKeySecret())){
            return;
        }
        JSONArray messages = getDataFromDB(channelType);
        if (messages == null){
            return;
        }
        try {
            int size = messages.length();
            if (size <= 0){
                return;
            }
            // Each request gets a fresh random nonce and a timestamp in seconds from the
            // calibrated clock; for example, 12345678 ms becomes "12345".
            ais.setNonce("" + random.nextInt(Integer.MAX_VALUE));
            ais.setTimestamp("" + calibratedTime.get(SystemClock.elapsedRealtime()).getTime() / 1000L); // sec
            ais.setChannelType(channelType);

            JSONObject messageData = new JSONObject();
            messageData.put("messages", messages);
            String str = messageData.toString();
            ais.setBody(str);

            Exception ex = null;
            int responseCode = 0;
            try {
                responseCode = IngestClient.postIngest(ais, str);
            } catch (Exception e) {
                ex = e;
            }

            // On 200 the batch's rows are rewritten with flag 2. When the call came from flush and
            // getDataCount is still above 0, flush runs again and sends the next batch. This
            // repeats until the count is 0 or a reply other than 200 comes back.
            if (responseCode == 200) {
                SendConfigSettings.decrementRetryWeight();
                resetRetryTime();
                saveArrayToDB(messages, channelType, 2);
                if (isSyncEnqueue && SendConfigSettings.isNormalReport() && getDataCount(channelType) > 0) {
                    flush(channelType);
                }
            } else if (responseCode >= 500 && responseCode <= 599) {
                //500错误，需要入库
                saveArrayToDB(messages, channelType, 0);
                resetRetryTime();
            } else if (responseCode == 412) {
                //412错误，不需要入库
                resetRetryTime();
                saveArrayToDB(messages, channelType, 2);
            } else if (ex != null) {
                if (AppLog.isEnabled())
                    AppLog.error("SendRunnable ->sendReport worker request http exception occur: " + ex.toString());

                //网络问题，超时等
                if (ex instanceof TimeoutException || ex instanceof IOException) {
                    saveArrayToDB(messages, channelType, 0);
                    if (2 <= getRetryTime()) {
                        SendConfigSettings.incrementRetryWeight();
                        resetRetryTime();
                    } else {
                        int rtime = getRetryTime();
                        rtime++;
                        setRetryTime(rtime);
                    }
                    resetTickCount();

                } else {
                    //其它错误
                    resetRetryTime();
                    saveArrayToDB(messages, channelType, 0);
                }
            } else {
                // Any other reply, including 0 with no exception, stores the batch with flag 0.
                resetRetryTime();
                saveArrayToDB(messages, channelType, 0);
            }
        } catch (Throwable ex) {
            // An unexpected error clears both the retry count and the tick, so the loop thread
            // falls back to its periodic schedule.
            resetRetryTime();
            resetTickCount();
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> sendReport error: " + ex.getMessage());
        }
    }

    private int getDataCount(int channelType) {
        return DBProcessor.getInstance().getEventDataCount(channelType);
    }
}
