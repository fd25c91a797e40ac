/*
 * Watches the main Looper to keep a rolling history of recent main-thread work and can capture an
 * ANR snapshot on demand. start() installs a Printer on the main Looper that times each dispatched
 * message and the idle gaps between them. Short messages and gaps are merged into aggregate
 * records, while long ones are kept singly, in a bounded queue of ANRPolyMessage. A background
 * thread samples the main-thread stack once a message has run for about 300 ms, so a long
 * message's record can carry that stack. confirmRealAnr() combines the history, the in-flight
 * message, the main and GL thread stacks and the still-queued messages into the public ANR content
 * fields.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ANRMonitor {
    private final static String TAG = "ANRMonitor";
    /**
     * Both thresholds are negative because isMainThreadBlocked compares them with (message when −
     * now). A head message 2500 ms overdue in the foreground gives −2500 < −2000, so it counts as
     * blocked.
     */
    private static final long BACKGROUND_MSG_THRESHOLD = -10000;
    private static final long FOREGROUND_MSG_THRESHOLD = -2000;
    /**
     * checkErrorStateCycle polls every 500 ms for at most 20000 / 500 = 40 rounds, which is about
     * 20 s.
     */
    private static final int CHECK_ERROR_STATE_INTERVAL = 500;
    private static final int ANR_DUMP_MAX_TIME = 20000;
    /**
     * Capacity of mPreMsgList: once 100 records are held, the oldest is polled and reused for the
     * next one.
     */
    private static final int POLY_MSG_MAX = 100;
    /**
     * The same 300 ms serves as the stack-sampling delay of the check thread and as the cut-off
     * between merged (short) and individually recorded (long) messages and idle gaps.
     */
    private static final int POLY_MSG_DELAY = 300;

    private String mCurMessageStr; //当前处理消息名
    /**
     * Raised by confirmRealAnr while it gathers its snapshot, so the Looper printer ignores
     * callbacks and does not change the history being read.
     */
    private boolean m_isSIGQUIT = false;

    private long mStartWallTime;//当前消息开始处理的时间
    private long mEndWallTime;//当前消息结束处理的时间
    /**
     * Written by the main-thread printer and read by the check thread and the dump methods to tell
     * an in-flight message from idle time.
     */
    private boolean mIsMessageFinished = true; //当前消息是否处理完毕
    //当前线程的堆栈
    private String mCheckTimeMainThreadStack;
    /**
     * Sleeps in POLY_MSG_DELAY steps and is interrupted at the start of every message, so its
     * stack sample always belongs to the current message.
     */
    private Thread mCheckTimeThread;
    private boolean mIsCheckTimeRun;


    /**
     * These are replaced with new instances by confirmRealAnr rather than cleared, so a reader
     * that kept a reference to an older list keeps the older contents.
     */
    public ArrayList<String> mPastANRContent = new ArrayList<>();
    public String mCurANRContent = "";
    public ArrayList<String> mPendANRContent = new ArrayList<>();
    public String mCurGLStack = "";


    //预处理消息链表
    private ConcurrentLinkedQueue<ANRPolyMessage> mPreMsgList = new ConcurrentLinkedQueue<>();

    /**
     * One history record. Type codes set by the callers: 1 merged work plus idle reaching 300 ms,
     * 2 merged batch flushed before a long idle, 3 one long idle gap, 4 merged batch flushed
     * before a long message, 5 one long message with stack, 6 merged short messages reaching 300
     * ms, 7 idle at dump time, 8 message running at dump time.
     */
    private static class ANRPolyMessage {
        //消息类型
        public int type;
        //消息处理的实际时间
        public long wall;
        //消息处理的CPU时间，-1代表不计算CPU时间
        public long cpu;
        //聚合的次数
        public int count;
        //消息内容
        public String content;
        //执行消息时的主线程堆栈
        public String stack =null;
        //时间戳
        public long tick;

        /**
         * Resets stack to null because records are reused from the full queue, and an old stack
         * would otherwise stay attached to new data. tick is wall-clock milliseconds.
         */
        void setData(int p_type,long p_wall,long p_cpu ,int p_count ,String p_content){
            this.type = p_type;
            this.wall = p_wall;
            this.cpu = p_cpu;
            this.count = p_count;
            this.content = p_content;
            this.tick = System.currentTimeMillis();
            this.stack = null;
        }

        /**
         * The stack section is appended only when one was captured, so type 5 entries with a
         * sampled stack and the dump-time snapshot are the only ones with multi-line output.
         */
        String toPrintString(){
            String strStack = "";
            if (null!=this.stack){
                strStack = ",stack:\n"+this.stack;
            }

            String str = "type:"+this.type
                    +",wall:"+this.wall
                    +",cpu:"+this.cpu
                    +",tick:"+this.tick
                    +",count:"+this.count
                    +",content:"+this.content
                    +strStack;
            return str;
        }
    }

      /**
       * Makes confirmRealAnr a one-shot: the flag is set there, and nothing in this class clears
       * it.
       */
      private boolean mIsANROccur = false;


    /**
     * The printer must be installed before the check thread exists only in the sense that the
     * printer calls mCheckTimeThread.interrupt(). Both are created here, so start() must run
     * before the Looper dispatches work, or the printer could see a null thread.
     */
    void start() {
        startLooperMonitor();
        startThreadCheckTime();
    }

    /**
     * The interrupt breaks the current sleep, so the loop re-checks mIsCheckTimeRun at once and
     * exits instead of waiting out the delay.
     */
    void stop() {
        mIsCheckTimeRun = false;
        if (null != mCheckTimeThread) {
            mCheckTimeThread.interrupt();
        }

        Looper.getMainLooper().setMessageLogging(null);
    }

    void startThreadCheckTime(){
        mIsCheckTimeRun = true;
        mCheckTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps 300 ms. A sample is taken only if the same message is still
                // running, because the printer's interrupt at each message start restarts the
                // sleep.
                while (mIsCheckTimeRun){
                    try {
                        Thread.sleep(POLY_MSG_DELAY);
                        // This means a stack exists only for a message that has run at least about
                        // 300 ms. It is refreshed every further 300 ms, so it reflects the latest
                        // point of a long message.
                        if(!mIsMessageFinished){
                            mCheckTimeMainThreadStack = getMainThreadStack();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt marks a new message start, so any stack from the previous
                        // message is dropped here before it can be attached to the new record.
                        mCheckTimeMainThreadStack = null;
                    }

                }
            }
        });
        mCheckTimeThread.start();
        mCheckTimeThread.setName("anrCheckTimeThread");
    }

    /**
     * Android's Looper prints a line starting with '>' before dispatching each message and one
     * starting with '<' after it; the printer times work and idle from these pairs.
     */
    private void startLooperMonitor() {

        Looper.getMainLooper().setMessageLogging(new Printer() {

            long startCPUTime = 0L;
            long endCPUTime = 0L;
            long cpuDuration = 0;
            long wallDuration = 0;

            //用于合并小消息使用
            long totalWallDelay = 0;//总时间
            long totalCPUDuration = 0;//CPU总时间
            int msgCount = 0;//总数量
            String preMsgContent = "";

            // Resets the running batch after it has been written to the history, so the next batch
            // starts from zero.
            void clearMonitorData(){
                totalWallDelay = 0;
                totalCPUDuration = 0;
                msgCount = 0;
                preMsgContent = "";
            }


            // Appends one record to the bounded history, recycling the oldest record once
            // POLY_MSG_MAX is reached. isNeedStack attaches the check thread's latest sample.
            void cachePolyMessageData(int p_type, long p_wall,long p_cpu ,int p_count ,String p_content,boolean isNeedStack){
                ANRPolyMessage polyMessage =null;
                if(mPreMsgList.size() >=POLY_MSG_MAX){
                    polyMessage = mPreMsgList.poll();
                }else{
                    polyMessage = new ANRPolyMessage();
                }

                // Covers the case where the queue was full by size but poll still returned
                // nothing; the record is then skipped.
                if (polyMessage == null){
                    return;
                }

                polyMessage.setData(p_type,p_wall,p_cpu,p_count,p_content);
                if (isNeedStack){
                    polyMessage.stack = mCheckTimeMainThreadStack;
                }
                mPreMsgList.offer(polyMessage);
            }

            @Override
            public void println(String x) {
                // While confirmRealAnr is collecting, timing updates are suppressed so the
                // snapshot stays consistent.
                if (ANRMonitor.this.m_isSIGQUIT) {
                    return;
                }
                if (x.charAt(0) == '>') {
                    //当前消息开始处理
                    mStartWallTime = SystemClock.elapsedRealtime();
                    startCPUTime = SystemClock.currentThreadTimeMillis();
                    mCurMessageStr = x;
                    // mEndWallTime is 0 until the first message finishes, so the very first
                    // dispatch has no preceding idle gap to measure.
                    if(mEndWallTime > 0){
                        //当前消息开始处理的时间减去上一条消息结束的时间
                        long idelTime = mStartWallTime - mEndWallTime;
                        // An idle gap under 300 ms joins the current batch together with short
                        // messages. For example, 100 ms work, 50 ms idle, 100 ms work and 50 ms
                        // idle reach 300 ms with count 4 and are written as type 1.
                        if (idelTime < POLY_MSG_DELAY){
                            //聚合这次消息与上一次的空闲消息。
                            ++msgCount;
                            totalWallDelay += idelTime;
                            preMsgContent = "idle";
                            if(totalWallDelay >= POLY_MSG_DELAY){
                                cachePolyMessageData(1,totalWallDelay,totalCPUDuration,msgCount,x,false);
                                clearMonitorData();
                            }
                        }else {
                            //过往消息没超过限制，但是空闲时间超限制，缓存之前聚合的消息，缓存此次空闲消息
                            if(msgCount > 0){
                                // A long idle gap closes the pending batch first, so the history
                                // stays in time order: batch (type 2), then the gap itself (type
                                // 3).
                                cachePolyMessageData(2,totalWallDelay,totalCPUDuration,msgCount,preMsgContent,false);
                            }
                            cachePolyMessageData(3,idelTime,0,1,"idle",false);
                            clearMonitorData();
                        }

                    }
                    // Marks the message as running and restarts the check thread's 300 ms wait, so
                    // sampling is measured from this message's start.
                    mIsMessageFinished = false;
                    mCheckTimeThread.interrupt();

                } else if (x.charAt(0) == '<') {
                    //当前消息处理结束
                    mEndWallTime = SystemClock.elapsedRealtime();
                    endCPUTime = SystemClock.currentThreadTimeMillis();
                    wallDuration = mEndWallTime - mStartWallTime;
                    cpuDuration = endCPUTime - startCPUTime;
                    // Messages handled by ActivityThread$H are never merged, even when short, so
                    // they always appear as their own type 5 record.
                    if (wallDuration <= POLY_MSG_DELAY && !x.contains("ActivityThread$H")){
                        //****本次消息执行时间小于 POLY_MSG_DELAY，累计时间
                        ++msgCount;
                        totalWallDelay += wallDuration;
                        totalCPUDuration += cpuDuration;
                        preMsgContent = x;

                        // A batch is flushed once its summed wall time reaches 300 ms. This bounds
                        // how much time a single merged record can hide.
                        if(totalWallDelay >= POLY_MSG_DELAY){
                            cachePolyMessageData(6,totalWallDelay,totalCPUDuration,msgCount,x,false);
                            clearMonitorData();
                        }
                    }else {
                        //****** 本次消息大于 POLY_MSG_DELAY 直接记录
                        if(msgCount >0){
                            // As with long idle gaps, the pending batch is written before the long
                            // message, keeping records in order.
                            cachePolyMessageData(4,totalWallDelay,totalCPUDuration,msgCount,preMsgContent,false);
                        }
                        cachePolyMessageData(5,wallDuration,cpuDuration,1,x,true);
                        clearMonitorData();
                    }
                    // Set only after the record is stored, so the check thread stops sampling for
                    // this message.
                    mIsMessageFinished = true;

                }
            }
        });
    }

    /**
     * Logs the raw history without timestamps and without triggering any stack capture.
     */
    public void printPolyMessageData2(){

        for (ANRPolyMessage msg: mPreMsgList){
            Log.d(TAG, "type:"+msg.type
                    +", wall:"+msg.wall
                    +", cpu:"+msg.cpu
                    +", count:"+msg.count
                    +", content:"+msg.content
                    +", stack:"+msg.stack);
        }

    }

    /**
     * Debug dump in three parts: past records, a snapshot of what the main thread is doing now
     * (type 7 idle time or type 8 running time, with a fresh stack), and the messages still
     * waiting in the queue.
     */
    public void printPolyMessageData(){
        ANRPolyMessage msg = new ANRPolyMessage();
        if(mIsMessageFinished){
            msg.setData(7,SystemClock.elapsedRealtime() - mEndWallTime,-1,1,"idle");
        }else {
            msg.setData(8,SystemClock.elapsedRealtime() - mStartWallTime,-1,1, mCurMessageStr);
        }
        msg.stack = getMainThreadStack();

        Log.d(TAG, "过去的聚合信息。。。");
        for (ANRPolyMessage preMsg:mPreMsgList){
            Log.d(TAG, preMsg.toPrintString());
        }
        Log.d(TAG, "当前的聚合信息。。。");
        Log.d(TAG, msg.toPrintString());
        Log.d(TAG, "未来的信息。。。");
        // Walks the private linked list of the main MessageQueue from its head. This yields
        // nothing below Android M or if reflection fails.
        Message message = getMessageFromMessageQueue();
        while (message != null) {
            Log.d(TAG, "pending msg: " + messageToString(message));
            message = getMessageNext(message);
        }

    }

    /**
     * Only writes a log line; checkErrorStateCycle calls it when the system reports this process
     * as not responding.
     */
    private void reportANR() {
        Log.d(TAG, "reportANR----");
    }

    //获取主线程堆栈
    private String getMainThreadStack() {
        // The stack is taken from another thread, so it is a point-in-time sample of the main
        // thread and may already be stale when it is read.
        final StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTrace)
        {
            sb.append("      ");
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }

        return sb.toString();

    }

    /**
     * Builds the ANR report into the public fields. It notifies the Lua global confirmRasterANR on
     * the GL thread, but only once the renderer's native side is ready. It then captures the
     * current state, both thread stacks, the history and the pending queue.
     */
    public void confirmRealAnr(){
        if (mIsANROccur){
            return;
        }
        mIsANROccur = true;
        Log.i(TAG,"confirmRealAnr begin");
        // Raised first so the Looper printer cannot modify mPreMsgList or the timing fields while
        // they are copied below.
        ANRMonitor.this.m_isSIGQUIT = true;

        if (((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getGLSurfaceView().getCocos2dxRenderNativeInitCompleted()) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String funcEvent = "confirmRasterANR";
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                funcEvent,
                                "anr");
                    } catch (Exception exception) {
                        Log.i("confirmRasterANR", exception.toString());
                        exception.printStackTrace();
                    }
                }
            });

        }

        // Fresh containers each time, so content from an earlier collection is never mixed in.
        mPastANRContent = new ArrayList<>();
        mCurANRContent = "";
        mPendANRContent = new ArrayList<>();

        ANRPolyMessage msg = new ANRPolyMessage();
        // If no message is running, the record holds how long the main thread has been idle since
        // the last message ended. Otherwise it holds how long the current message has been
        // running.
        if(mIsMessageFinished){
            msg.setData(7,SystemClock.elapsedRealtime() - mEndWallTime,-1,1,"idle");
        }else {
            msg.setData(8,SystemClock.elapsedRealtime() - mStartWallTime,-1,1, mCurMessageStr);
        }
        //记录msg所在时间的主线程堆栈
        msg.stack = getMainThreadStack();
        //附加渲染线程堆栈
        Thread glThread = ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getGLSurfaceView().getCocos2dxRendererThread();
        // The GL thread's stack is appended under its own header when a renderer thread exists, so
        // both threads appear in one stack string.
        if (null != glThread){
            final StackTraceElement[] stackTrace = glThread.getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("\n GlThread:\n");
            for (StackTraceElement stackTraceElement : stackTrace)
            {
                sb.append("      ");
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }
            msg.stack = msg.stack+sb.toString();
        }
        //获取过去的消息
        for (ANRPolyMessage preMsg:mPreMsgList){
            mPastANRContent.add(preMsg.toPrintString());
        }
        //获取当前消息
        mCurANRContent = msg.toPrintString();
        //获取未来的消息
        Message message = getMessageFromMessageQueue();
        // Each pending message is rendered in queue order. The list ends when a message's next
        // field is null or cannot be read.
        while (message != null) {
            mPendANRContent.add(messageToString(message));
            message = getMessageNext(message);
        }

        // Lowered again so the printer resumes recording after the snapshot.
        ANRMonitor.this.m_isSIGQUIT = false;




    }

    /**
     * Formats a queued message like Message.toString(), but with when shown relative to now.
     */
    private String  messageToString(Message msg){
        StringBuilder b = new StringBuilder();

        b.append("{ ");

        b.append("when=");
        long when = msg.getWhen();
        long uptimeMillis = SystemClock.uptimeMillis();
        // when is on the uptimeMillis clock, so the difference is the time until delivery. A
        // negative value means the message is overdue by that many milliseconds.
        b.append(when - uptimeMillis);

        // A null target marks a sync barrier, whose token is carried in arg1. Such entries get
        // only the barrier field.
        if (msg.getTarget() != null) {
            if (msg.getCallback() != null) {
                b.append(" callback=");
                b.append(msg.getCallback().getClass().getName());
            } else {
                b.append(" what=");
                b.append(msg.what);
            }

            if (msg.arg1 != 0) {
                b.append(" arg1=");
                b.append(msg.arg1);
            }

            if (msg.arg2 != 0) {
                b.append(" arg2=");
                b.append(msg.arg2);
            }

            if (msg.obj != null) {
                b.append(" obj=");
                b.append(msg.obj);
            }

            b.append(" target=");
            if(msg.getTarget()!= null){
                try {
                    b.append(msg.getTarget().getClass().getName());
                }catch (Exception e){
                    b.append("null");
                }
            }else{
                b.append("null");
            }

        } else {
            b.append(" barrier=");
            b.append(msg.arg1);
        }

        b.append(" }");

        return b.toString();
    }

    // 获取当前未派发的 Message
    private Message getMessageFromMessageQueue() {
        // The reflective read of the private mMessages field is attempted only on API 23 (M) and
        // above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue messageQueue = mainLooper.getQueue();
            // mMessages is the head of the queue's pending linked list. Any reflection failure
            // returns null, which callers treat as an empty queue.
            Field mMessagesField = messageQueue.getClass().getDeclaredField("mMessages");
            mMessagesField.setAccessible(true);
            return (Message) mMessagesField.get(messageQueue);
        } catch (Exception e) {
            return null;
        }
    }

    // 获取当前 Message 的下一个未派发的 Message
    private Message getMessageNext(Message message) {
        if (message == null) {
            return null;
        }
        try {
            // next is the private link to the following queued Message. Failure ends the traversal
            // by returning null.
            Field mNext = message.getClass().getDeclaredField("next");
            mNext.setAccessible(true);
            return (Message) mNext.get(message);
        } catch (Exception e) {
            return null;
        }
    }

    // 判断主线程当前是否阻塞的，完全凭借消息，没有考虑runtime实现
    // true 阻塞，false 没有阻塞
    private boolean isMainThreadBlocked() {
        try {
            Message message = getMessageFromMessageQueue();
            if (message != null) {
                long wen = message.getWhen();
                // A when of 0 is treated as not blocked rather than as a message overdue by the
                // whole uptime.
                if(wen ==0){
                    return false;
                }
                // Negative diff means the head message should already have been delivered. The
                // threshold depends on whether the activity is visible.
                long diff =  wen - SystemClock.uptimeMillis();
                long threshold;
                if(Cocos2dxHelper.isActivityVisible()){
                    threshold = FOREGROUND_MSG_THRESHOLD;
                }else{
                    threshold = BACKGROUND_MSG_THRESHOLD;
                }
                if ( diff < threshold) {
                    // 已经阻塞，超过 2s(前台) 或者 10s(后台)
                    return true;
                } else {
                    return false;
                }
            } else {
                Log.i(TAG, "mMessage is null");
                return false;
                // Looper没有消息了
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 循环检测 Main Looper 的状态是否可信
    private void checkErrorStateCycle() {

        // Stops early at the first confirmed NOT_RESPONDING state, or at any error, instead of
        // using all 40 rounds.
        for (int i = 0; i < ANR_DUMP_MAX_TIME / CHECK_ERROR_STATE_INTERVAL;
             ++i) {
            try {
                if (checkErrorState()) {
                    // 找到错误
                    reportANR();
                    break; // 结束检测
                } else {
                    Thread.sleep(CHECK_ERROR_STATE_INTERVAL);
                }
            } catch (Throwable t) {
                Log.e(TAG, "checkErrorStateCycle error, e : " + t.getMessage());
                break;
            }
        }
    }

    private boolean checkErrorState() {
        try {
            ActivityManager activityManager =
                    (ActivityManager) Cocos2dxHelper.getActivity().getApplication().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.ProcessErrorStateInfo> processesInErrorState;
            // Reports only processes the system currently holds in an error state; null means
            // none.
            processesInErrorState = activityManager.getProcessesInErrorState();
            if (processesInErrorState == null) {
                return false;
            }

            for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo : processesInErrorState) {
                // If a process of another uid is the one not responding, the result is false at
                // once, before this process's own entry is looked at.
                if (processErrorStateInfo.uid != android.os.Process.myUid()
                        && processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return false;
                }
                // Entries for other processes of the same uid are skipped; only this pid's state
                // decides a true result.
                if (processErrorStateInfo.pid != android.os.Process.myPid()) {
                    continue;
                }
                if (processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    Log.i(TAG, "error sate longMsg = " + processErrorStateInfo.longMsg);
                    return true;
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "[checkErrorState] error : " + throwable.getMessage());
        }
        return false;
    }

}
