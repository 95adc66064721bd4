/*
 * Drains the in-memory report queue on one long-lived thread. It merges queued payloads of the
 * same channel into one signed request and records the outcome in the local database. run calls
 * processQueue while normal reporting is on. processQueue blocks for the first item, polls briefly
 * for more, and hands the merged body to sendNow. sendNow posts it, retries network failures
 * itself with one-second pauses, and afterwards splits the body back into one-message rows with a
 * status flag. Items that cannot be signed or merged are inserted into the database with flag 0
 * instead.
 */
package sender;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.data.ReportInfo;
import com.belletec.eventAnalyzer.data.SendConfigSettings;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.sdk.base.ntp.NTPClient.ICalibratedTime;

import app.util.AppLog;
import app.util.IngestClient;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkerSendRunnable implements Runnable {
    /**
     * Retry count per thread. Apart from the constructor, only the thread running run touches it,
     * so it counts consecutive network failures of the current body.
     */
    ThreadLocal retryTimeLocal = new ThreadLocal();
    LinkedBlockingQueue queue;
    /**
     * sendNow clears this before posting and resetRetryTime sets it again; run only processes or
     * sleeps while it is true.
     */
    private boolean running = true;
    private int tickCount = 1;

    public WorkerSendRunnable(LinkedBlockingQueue queue) {
        this.queue = queue;
        resetRetryTime();
    }

    private void processQueue() {
        ReportInfo current;
        try {
            // take blocks until an item arrives, so an idle worker waits here instead of spinning.
            current = (ReportInfo) queue.take();
            if (current == null) return;
            IngestSignature ais = current.getIngestSignature();
            ICalibratedTime _CT = current.getCalibratedTime();

            // Without a clock neither a request timestamp nor a database time can be computed, so
            // the item is dropped.
            if (_CT == null) {
                return;
            }
            int currentType = current.getChannelType();
            String currentData = current.getSendData();
            if (ais == null) {
                //入数据库
                saveToDatabase(currentData,currentType, 0,_CT,true);
                return;
            }
            if (TextUtils.isEmpty(ais.getAccessKeyId()) || TextUtils.isEmpty(ais.getAccessKeySecret())) {
                //入数据库
                saveToDatabase(currentData,currentType, 0,_CT,true);
                return;
            }

            // Example: the window starts here and each poll waits up to 50 ms. With no new items
            // the loop ends after one empty poll. With a steady stream it stops after 20 polled
            // items or 500 ms, whichever comes first.
            long now = SystemClock.elapsedRealtime();
            int i = 0;
            // merge up to 20 queued messages within 500ms into a single request

            while (i++ < 20
                    && SystemClock.elapsedRealtime() - now < 500
                    && (current = (ReportInfo) queue.poll(50, TimeUnit.MILLISECONDS)) != null) {
                currentData = mergeReport(current, currentType, currentData,_CT);
            }

            // The nonce and timestamp are set once for the merged body, and the retries inside
            // sendNow reuse them.
            ais.setNonce("" + new Random().nextInt(Integer.MAX_VALUE));
            ais.setTimestamp("" + _CT.get(SystemClock.elapsedRealtime()).getTime() / 1000L); // sec
            ais.setChannelType(currentType);
            ais.setBody(currentData);

            sendNow(currentData, ais, currentType, _CT);


        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.log("WorkerSendRunnable -> getIngestSignature Error: " + e.getMessage());
        }
    }

    /**
     * Returns toSendData with current's messages appended when the channels match. Otherwise
     * current is requeued, or stored with flag 0 if the merge or offer fails or anything throws.
     */
    private String mergeReport(ReportInfo current, int channelType, String toSendData,ICalibratedTime _CT) {
        int currentTpye = current.getChannelType();
        String content = current.getSendData();
        try {
            // For the same channel the content's messages are appended. If the merge fails and
            // returns an empty string, only this item is stored and toSendData stays as it was.
            if (channelType == currentTpye) {
                String merged = mergeMessages(toSendData, content);
                if (TextUtils.isEmpty(merged)) {
                    saveToDatabase(content,currentTpye,0,_CT,true);
                } else {
                    toSendData = merged;
                }
            }
            else {
                // An item of another channel goes back to the queue tail for a later batch. It can
                // be polled again in the current window, which uses up another of the 20 turns.
                boolean flag = queue.offer(current);
                if (!flag) {
                    saveToDatabase(content,currentTpye,0,_CT,true);
                }
            }
        } catch (Exception e) {
            saveToDatabase(content,currentTpye,0,_CT,true);
        }
        return toSendData;
    }

    private void sendNow(String str, IngestSignature signature, int channelType,ICalibratedTime _CT) {
        try {
            if (getRetryTime() != 0)
                resetTickCount();

            // running stays false until resetRetryTime runs, and every outcome below ends up
            // calling it.
            running = false;

            if (AppLog.isEnabled())
                AppLog.log("WorkerSendRunnable ->  now sendData: " + str);

            signature.setBody(str);
            //发送上报数据
            Exception ex = null;
            int responseCode = 0;
            try {
                responseCode = IngestClient.postIngest(signature, str);
            } catch (Exception e) {
                ex = e;
            }

            if (AppLog.isEnabled())
                AppLog.log("WorkerSendRunnable -> sendReport response code: " + responseCode);

            // 200 and 412 both store the rows with flag 2, but only 200 lowers the retry weight.
            if (responseCode == 200 || responseCode == 412) {
                //成功，不需要入库
                if (AppLog.isEnabled())
                    AppLog.log("WorkerSendRunnable -> sendReport send success");
                if (responseCode == 200) {
                    SendConfigSettings.decrementRetryWeight();
                    resetTickCount();
                }
                resetRetryTime();
                saveSplitMessages(str, channelType, 2,_CT);
            } else if (responseCode >= 500 && responseCode <= 599) {
                //500错误，需要入库
                resetRetryTime();
                saveSplitMessages(str, channelType, 0,_CT);
            } else if (ex != null) {
                //网络问题，超时等
                if (AppLog.isEnabled())
                    AppLog.log("WorkerSendRunnable -> sendReport worker request http exception occur: " + ex.toString());
                // Example: the first IO failure raises the count from 0 to 1, sleeps 1 s and
                // resends through the call at the end. The second raises it to 2 and resends. The
                // third sees 2, so it raises the retry weight, stores flag 0 and returns, which
                // gives a body at most three attempts.
                if (ex instanceof TimeoutException || ex instanceof IOException) {
                    resetTickCount();
                    if (2 <= getRetryTime()) {
                        resetRetryTime();
                        SendConfigSettings.incrementRetryWeight();
                        saveSplitMessages(str, channelType, 0,_CT);
                        return;
                    } else {
                        int rtime = getRetryTime();
                        rtime++;
                        setRetryTime(rtime);

                        Thread.sleep(1000);
                    }
                } else {
                    //其它错误
                    resetRetryTime();
                    saveSplitMessages(str, channelType, 0,_CT);
                }
            } else {
                resetRetryTime();
                saveSplitMessages(str, channelType, 0,_CT);
            }
        } catch (Throwable ex) {
            resetRetryTime();
            // Anything thrown above, including an interrupted sleep, clears the count, so no
            // resend follows.
            AppLog.error("WorkerSendRunnable -> sendReport sendNow error: " + ex.getMessage());
        }

        //组内异常，则重试上报
        if (getRetryTime() != 0) {
            sendNow(str, signature, channelType,_CT);
        }
    }

    /**
     * Splits a merged body back into one row per message, updating each row or inserting it when
     * the message was only queued. An unparsable body is skipped after logging.
     */
    private void saveSplitMessages(String str, int channelType, int isNormalReport,ICalibratedTime _CT) {
        JSONArray messages = null;
        JSONObject item = null;
        try {
            JSONObject json = new JSONObject(str);
            messages = json.optJSONArray("messages");
            if (messages == null) return;
            if (messages.length() <= 0) return;
            // Each message becomes {"messages":[item]} again, the single-message shape queued by
            // reportEvent, and is written with insert set to false.
            for (int index = 0; index < messages.length(); index++) {
                item = messages.getJSONObject(index);
                JSONObject messageData = new JSONObject();
                JSONArray messagesItems = new JSONArray();
                messagesItems.put(item);
                messageData.put("messages", messagesItems);
                saveToDatabase(messageData.toString(), channelType, isNormalReport,_CT,false);
            }
        } catch (Throwable ex) {
            if (AppLog.isEnabled())
                AppLog.error("SendRunnable -> parse again save data error: " + ex.getMessage());
        }
    }

    private void resetTickCount() {
        tickCount = 1;
    }

    private void resetRetryTime() {
        try {
            retryTimeLocal.set(0);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("WorkerSendRunnable ->  resetRetryTime error: " + e.getMessage());
        }
        running = true;
    }

    /**
     * When insert is true, insertOrUpdate is used; the unsent-item paths pass true. When it is
     * false, updateData is used; the writes after a send attempt pass false.
     */
    private void saveToDatabase(String str, int channelType, int isNormalReport,ICalibratedTime _CT,boolean insert) {
        try {
            //按系统启动运行时间计算校准时间
            Date now = _CT.get(SystemClock.elapsedRealtime());
            if(insert) {
                DBProcessor.getInstance().insertOrUpdate(str, now.getTime(), channelType, isNormalReport);
            }else {
                DBProcessor.getInstance().updateData(str, now.getTime(), channelType, isNormalReport);
            }
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("WorkerSendRunnable ->  saveObjToDB error: " + e.getMessage());
        }
    }

    public void run() {
        while (true) {
            try {
                if (running) {
                    // While normal reporting is off, queued items stay in the queue and this
                    // thread only ticks once a second.
                    if(SendConfigSettings.isNormalReport()) {
                        resetTickCount();
                        processQueue();
                    } else {
                        tickCount++;
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    private int getRetryTime() {
        try {
            Object  retry_time = retryTimeLocal.get();
            if (retry_time==null) {
                retryTimeLocal.set(0);
                return 0;
            } else{
                return (Integer)retry_time;
            }
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("WorkerSendRunnable ->  getRetryTime error: " + e.getMessage());
        }
        return 0;
    }

    private void setRetryTime(int value) {
        try {
            retryTimeLocal.set(value);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("WorkerSendRunnable ->  resetRetryTime error: " + e.getMessage());
        }
    }

    /**
     * Example: origin {"messages":[a]} and new {"messages":[b,c]} give {"messages":[a,b,c]}. If
     * either side has no messages, the other string is returned unchanged. Unparsable input
     * returns an empty string, which mergeReport treats as a failure.
     */
    public static String mergeMessages(String originData, String newData) {
        JSONObject messageData = new JSONObject();
        try {
            JSONObject originJson = new JSONObject(originData);
            JSONObject currentJson = new JSONObject(newData);

            JSONArray originMessages = originJson.optJSONArray("messages");
            JSONArray currentMessages = currentJson.optJSONArray("messages");

            if (originMessages == null || originMessages.length() <= 0) return newData;
            if (currentMessages == null || currentMessages.length() <= 0) return originData;

            for (int i = 0; i < currentMessages.length(); i++) {
                originMessages.put(currentMessages.get(i));
            }

            messageData.put("messages", originMessages);
            return messageData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
