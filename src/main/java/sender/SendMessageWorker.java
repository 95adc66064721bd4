/*
 * Accepts JSON events per channel, wraps each as {"messages":[event]} and, on a background Handler
 * thread, routes it to the local database, to the in-memory report queue, or to both, depending on
 * the send type and the current policies. The constructor starts three consumers: SendRunnable on
 * its own thread, which sends stored rows in batches; a low-priority HandlerThread that does the
 * routing; and WorkerSendRunnable on the thread pool, which drains the queue. The queue field is
 * shared with WorkerSendRunnable, and the signature map is shared with SendRunnable.
 */
package sender;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.data.ReportInfo;
import com.belletec.eventAnalyzer.data.SendConfigSettings;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.sdk.base.ntp.NTPClient.ICalibratedTime;

import app.util.AppLog;
import util.SendPolicy;
import app.util.ThreadPoolManager;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageWorker {
    /**
     * Unbounded queue of ReportInfo items. enqueueReport fills it and WorkerSendRunnable drains
     * it, and that worker also puts back items that belong to another channel.
     */
    LinkedBlockingQueue queue = new LinkedBlockingQueue();
    private ICalibratedTime calibratedTime;
    private SendRunnable sendRunnable;
    /**
     * Map from channel type to IngestSignature, the same instance given to SendRunnable; it is
     * looked up with the int channel type, which autoboxes to an Integer key.
     */
    private ConcurrentHashMap signatures;
    private WorkerHandler handler;

    public SendMessageWorker(ICalibratedTime calibratedTime, ConcurrentHashMap ingestSignatureHM) {
        try {
            this.calibratedTime = calibratedTime;
            //本地发送队列
            sendRunnable = new SendRunnable(calibratedTime, ingestSignatureHM);
            //各通道发送签名
            this.signatures = ingestSignatureHM;

            // SendRunnable gets a dedicated named thread because its run loop never returns; it
            // works on its own one-second tick.
            Thread specializedThread = new Thread(sendRunnable);
            specializedThread.setName("SendRunnable");
            specializedThread.start();

            //本地设置处理线程
            final HandlerThread workerThread = new HandlerThread("HandlerThread", Thread.MIN_PRIORITY);
            workerThread.start();

            //消息=>队列
            Looper looper = workerThread.getLooper();
            // Binding the handler to the HandlerThread's looper makes handleMessage run serially
            // on that low-priority thread, which keeps routing and database writes off the
            // caller's thread.
            handler = new WorkerHandler(looper);

            //队列=>上报
            WorkerSendRunnable ws = new WorkerSendRunnable(queue);

            // WorkerSendRunnable also loops forever and blocks on queue.take(), so it holds one
            // pool thread for the life of this worker.
            ThreadPoolManager.getInstance().execute("WorkerSendRunnable",ws, false);

            AppLog.log("SendMessageWorker-> init");
        } catch (Exception e) {
            AppLog.log("SendMessageWorker-> init error:"+e.getMessage());
        }
    }

    //数据发送策略
    private int getSendType() {
        return ConfigSettings.getSendType();
    }

    private class WorkerHandler extends Handler{

        public WorkerHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the channel type in every case, including the flush case.
            int messageType = msg.arg1;

            switch (msg.what) {
                //正常处理上报
                case 1:
                    // Example: with canSend, normal report and DB-only all true, the payload is
                    // stored with flag 1 and also queued. With normal report false and DB-only
                    // true, it is only stored with flag 0. With DB-only false, it is only queued.
                    if (ConfigSettings.canSend()) {
                        boolean isNormalSet = SendConfigSettings.isNormalReport();
                        boolean isLocalSave = SendPolicy.isDbOnly();
                        if (isLocalSave) {
                            saveToDatabase((String) msg.obj,messageType,isNormalSet?1:0);
                        }
                        if (isNormalSet || !isLocalSave) {
                            enqueueNonEmpty((String) msg.obj,messageType);
                        }
                    } else {
                        // When sending is off, the payload is kept only if canToDB allows it;
                        // otherwise it is dropped.
                        if (ConfigSettings.canToDB()) {
                            if (SendPolicy.isDbOnly()) {
                                saveToDatabase((String) msg.obj,messageType,0);
                            } else {
                                enqueueNonEmpty((String) msg.obj,messageType);
                            }
                        }
                    }
                    break;

                case 2:
                    //当DB模式=>直接入数据库，否则=>入上报队列
                    if (SendPolicy.isDbOnly()) {
                        saveToDatabase((String) msg.obj,messageType,0);
                    } else {
                        enqueueNonEmpty((String) msg.obj,messageType);
                    }
                    break;

                //立即发送该通道数据
                case 3:
                    // Runs SendRunnable.flush on this handler thread, so its HTTP send delays
                    // every later message until it finishes.
                    sendRunnable.flush(msg.arg1);
                    break;
            }
        }
    }

    public void reportEvent(JSONObject data,int channelType) {
        String str = "";

        Message msg = Message.obtain();
        // The send type becomes the message code and so picks the handleMessage branch. Codes 1
        // and 2 route the payload, 3 flushes channelType instead, and any other value matches no
        // case and discards the event.
        msg.what = getSendType();
        msg.arg1 = channelType;

        try {

            JSONObject messageData = new JSONObject();
            JSONArray messages = new JSONArray();
            messages.put(data);

            // Wrapping the single event as {"messages":[data]} gives each stored or queued payload
            // the shape that the senders later merge and split.
            messageData.put("messages", messages);
            str = messageData.toString();

            msg.obj = str;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            if (AppLog.isEnabled())
                AppLog.error("reportEvent error: " + ex.getMessage());
        }
    }

    public void flush() {
        // arg1 stays 0 in an empty message, so only channel 0 is flushed.
        handler.sendEmptyMessage(3);
    }

    private void enqueueNonEmpty(String str,int channelType) {
        if (TextUtils.isEmpty(str)) return;
        enqueueReport(str,channelType);
    }

    private void saveToDatabase(String str, int channelType,int isNormalReport) {
        try {
            //按系统启动运行时间计算校准时间
            Date now = calibratedTime.get(SystemClock.elapsedRealtime());
            DBProcessor.getInstance().insertOrUpdate(str, now.getTime(), channelType,isNormalReport);
        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("saveObjToDB error: " + e.getMessage());
        }
    }

    private void enqueueReport(String str,int channelType) {
        try {
            // A channel with no signature, or with an empty access key id or secret, cannot be
            // signed, so its payload goes to the database with flag 0 instead of the queue.
            IngestSignature signature = (IngestSignature) signatures.get(channelType);
            if (signature == null) {
                saveToDatabase(str,channelType,0);
                return;
            }
            // 判断AK或者SK是否为空
            if (TextUtils.isEmpty(signature.getAccessKeyId()) || TextUtils.isEmpty(signature.getAccessKeySecret())) {
                //入数据库
                saveToDatabase(str,channelType,0);
                return;
            }
            // The signature object from the shared map is changed here and referenced by the
            // ReportInfo, so WorkerSendRunnable works on this same instance and sets its nonce,
            // timestamp and body again before sending.
            signature.setBody(str);

            ReportInfo reportInfo = new ReportInfo();
            reportInfo.setCalibratedTime(calibratedTime);
            reportInfo.setChannelType(channelType);
            reportInfo.setSendData(str);
            reportInfo.setIngestSignature(signature);
            // put does not block here because the queue was created without a capacity bound.
            queue.put(reportInfo);

        } catch (Exception e) {
            if (AppLog.isEnabled())
                AppLog.error("saveReportQueue error: " + e.getMessage());
        }
    }
}
