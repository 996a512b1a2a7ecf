/*
 * Shows a server-driven ad popup and a "more games" list inside an Android activity, with a single
 * instance built by create(). start() sends a handshake, and a successful reply starts a timer
 * thread whose ticks request popups; each reply's picture is taken from a shared image cache or
 * downloaded, then shown in a PopupWindow placed over the caller's anchor view. Background tasks
 * post their results to an internal Handler, and handleMessage routes each one: normal replies
 * update the popup or the more-games activity, while raw replies are assembled and forwarded to
 * the caller's Handler with the public message codes. Popup, more-games and raw requests go out
 * only after a handshake result with NO_ERROR. destroy() keeps the image cache in a static field
 * so the next create() reuses it.
 */
package com.miralor.p3ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the Handler callback for its own internal messages and as the click listener for the
 * popup's three buttons, so both task results and user taps end up in this one object.
 */
public class P3Ads implements Handler.Callback, View.OnClickListener {

    final static String TAG = "P3Ads";

    /**
     * Codes sent to the caller's callback. MSG_HANDSHAKE_ERROR carries the server error code in
     * arg1 and its message in obj; MSG_RAW_DATA_ERROR carries the caller's request id in arg1; the
     * two RECEIVED codes carry the assembled raw data object in obj.
     */
    public static final int MSG_HANDSHAKE_SUCCESSFUL = 1;
    public static final int MSG_HANDSHAKE_ERROR = 2;
    public static final int MSG_CANNOT_CONNECT = 3;
    public static final int MSG_POPUP_RAW_DATA_RECEIVED = 4;
    public static final int MSG_RAW_DATA_ERROR = 5;
    public static final int MSG_MORE_GAMES_RAW_DATA_RECEIVED = 6;

    /**
     * Values accepted as forcedOrientation by requestPopupRawData; any other value makes it pick
     * one from the current screen orientation.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Internal codes read only by handleMessage through handlers bound to this object. They reuse
     * numbers from the public codes, which is harmless because the two sets travel through
     * different Handlers.
     */
    final static int MSG_HANDSHAKE_COMPLETED = 2;
    final static int MSG_GET_POPUP_REQUEST_COMPLETED = 3;
    final static int MSG_PICS_RECEIVED = 4;
    final static int MSG_SHOW_MORE_GAMES_REQUEST_COMPLETED = 5;
    final static int MSG_TIMER_EXPIRED = 1;
    final static int TASK_ERROR = -3;


    /**
     * Given to GetPopupTask for normal requests, where the picture is chosen later by
     * setPopupWinData from the screen orientation instead.
     */
    private static final int NO_ORIENTATION_SPECIFIED = -1;

    /**
     * Compared against the error_code of every task result; a handshake that returns NO_CONNECTION
     * is reported to the caller as MSG_CANNOT_CONNECT.
     */
    final static int NO_ERROR = -1;
    final static int NO_CONNECTION = -2;

    /**
     * arg1 values of MSG_PICS_RECEIVED, passed to each GetPicTask so handleMessage knows which
     * consumer the downloaded pictures belong to.
     */
    final static int POPUP_WINDOW = 0;
    final static int MORE_GAMES_WINDOW = 1;

    final static int POP_UP_RAW_DATA = 2;
    final static int SHOW_MORE_GAMES_RAW_DATA = 3;

    /**
     * Passed unchanged into the parameters of every server task built by this class.
     */
    private String SERVER_SIGNATURE;
    private String SHARED_TOKEN;
    String URL;

    /**
     * The internal handler receives task results; the caller handler wraps the callback given to
     * create() and receives the public codes.
     */
    private Handler mInternalMessagesHandler;
    private Handler mMessageToCallerHandler;
    private Handler mMoreGamesHandler;

    /**
     * Null until the first handshake reply arrives; its error_code gates start(), nextPopUp(),
     * showMoreGame() and the raw requests.
     */
    private HandshakeResult mHandshakeResult;
    private TimeoutThread mThread;

    /**
     * The same object as the static cache once create() has run. Lookups use picture strings,
     * while MSG_PICS_RECEIVED stores each entry under its mId.
     */
    SimpleMemoryCache mImageCache;

    /**
     * Replaced by setPopupWinData only when a reply has a picture for the current orientation;
     * dismissal and clicks read its campaign id and link.
     */
    private GetPopupResult mCurrentPopupResult; // process current popup data

    private PopupViewConfig mPopupConfig;

    /**
     * Latest normal more-games reply. showMoreGame() resets it to null, so pictures arriving for
     * an older list are only cached.
     */
    private ShowMoreGamesResult mCurrentMoreGamesResult;

    private MoreGamesConfig mMoreGamesConfig;

    /**
     * Activity registered through setMoreGamesListener; while it is non-null, showMoreGame() does
     * nothing.
     */
    P3AdsMoreGames moreGamesActivity;

    /**
     * Set when the picture is put into the popup; dismiss_popup subtracts it from the current time
     * to report how long the popup was shown.
     */
    private Time mPopupDisplayStart;                    // starts being displayed
    /**
     * When false, timer ticks do not request a new popup.
     */
    private boolean mPopUpSafe;

    /**
     * Pending raw requests keyed by PicRequest.mRequestId; an entry is removed once its pictures
     * arrive and the caller has been sent the data.
     */
    HashMap<Integer, PopupRawData> mPopupRawDataRequest;
    HashMap<Integer, ShowMoreGamesRawData> mShowMoreGamesRawData;

    private DeviceConfig mDeviceConfig;
    /**
     * Cleared by clearRefObjects; once false, handleMessage ignores every message.
     */
    private boolean mActive;
    PopupWindow mPopupWindow;
    /**
     * View that runs the show runnable and supplies the orientation; null after destroy, which
     * makes isScreenLandscape return false.
     */
    View mAnchor;

    /* cache */
    private static final long DEFAULT_CACHE_SIZE = 5000000;

    /**
     * Sentinel accepted by create() and setCacheSize() to mean DEFAULT_CACHE_SIZE.
     */
    public static final long USE_DEFAULT_CACHE_SIZE = -1;

    /**
     * The live instance; getInstance() returns null before create() and after destroy().
     */
    private static P3Ads mSingleton=null;

    /**
     * Survives destroy(), so pictures loaded by one instance stay available to the next one.
     */
    private static SimpleMemoryCache mMemoryCacheStatic=null;

    /* raw data access */

    private static final int NORMAL_REQUEST = 0;
    /**
     * Values of mRequestType on task results: normal replies drive the popup window and the
     * more-games activity, raw replies are assembled for the caller.
     */
    private static final int RAW_REQUEST = 1;

    /**
     * Passed to dismiss_popup; TOUCHED is reported to the server as 1 and anything else as 0.
     */
    private static final int NOT_TOUCHED = 0;
    private static final int TOUCHED = 1;

    Bitmap backBitmap;
    Bitmap getBitmap;
    /**
     * Kept so that a timer created by a later handshake receives the value set before it existed.
     */
    boolean mSandBoxSet=false;

    /**
     * Used only by the two config factories, which need an outer instance to build their inner
     * config classes.
     */
    private P3Ads() {
    }

    /**
     * Decodes the stream into the Get It button's background. The popup window must still exist,
     * so calls after destroy() fail; the stream is not closed here.
     */
    public void SetGetItImage(InputStream x)
    {
    	Button bGetIt = (Button) mPopupWindow.getContentView().findViewById(mPopupConfig.mGetItButtonId);
    	bGetIt.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(x)));
    }
    
    public void SetBackImage(InputStream x)
    {
    	Button bBack = (Button) mPopupWindow.getContentView().findViewById(mPopupConfig.mBackButtonId);
    	bBack.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(x)));
    }
    
    /**
     * Posts the work to the anchor's message queue, so the window is shown on the anchor's UI
     * thread once the queue reaches it. When the popup has no size yet it is sized to fill the
     * visible display frame minus the title bar.
     */
    private void showPopupWin() {
        try {
            if (mAnchor != null && mPopupWindow != null) {
                   mAnchor.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int w = mPopupWindow.getWidth();
                                int h = mPopupWindow.getHeight();
                                int dx=0;
                                int dy=0;
                                // Example: a visible frame with top 50 and height 1230, and a
                                // content view top of 98, give a title bar of 48 and so h = 1230 -
                                // 48 = 1182, with w the frame's width.
                                if (w == 0 || h == 0) {
                                    Rect rect = new Rect();
                                    mAnchor.getDrawingRect(rect);
                    				// Get window manager
                    				Window window = ((Activity)mAnchor.getContext()).getWindow();
                    				// Retrieve the top offset (notification area + title bar)
                    				window.getDecorView().getWindowVisibleDisplayFrame( rect );
                    				int StatusBarHeight = rect.top;
                    				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                    				int titleBarHeight = contentViewTop - StatusBarHeight;
                                    h = rect.height() - titleBarHeight;
                                    w = rect.width();
                                }
                                // Shown at the top of the anchor's window, then update() applies
                                // the width and height worked out above.
                                mPopupWindow.showAtLocation(mAnchor, Gravity.TOP, dx, dy);
                                mPopupWindow.update(mAnchor, dx, dy, w, h);
                                
                            } catch (Exception e) {
                                // Concatenating with "" turns a null exception message into the
                                // text "null" before logging.
                                Log.e(TAG, "" + e.getMessage());
                            }
                        }
                    });
               
            }
        } catch (Exception e1) {
            Log.e(TAG, "" + e1.getMessage());
        }

    }

    private void hidePopupWin() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Marks the instance inactive first, so any result delivered afterwards is ignored by
     * handleMessage, then stops the timer, dismisses the popup and drops queued messages from each
     * handler. Tasks still running keep their handler reference, but anything they post lands in
     * the inactive check.
     */
    private void clearRefObjects() {
        mActive = false;
        if (mThread!=null) {
            mThread.stopAtNextStep();
            mThread=null;
        }
        mAnchor=null;

        hidePopupWin();
        mPopupWindow=null;

        if (mMessageToCallerHandler!=null) {
            mMessageToCallerHandler.removeCallbacksAndMessages(null);
            mMessageToCallerHandler=null;
        }
        if (mInternalMessagesHandler!=null) {
            mInternalMessagesHandler.removeCallbacksAndMessages(null);
            mInternalMessagesHandler=null;
        }
        if (mMoreGamesHandler!=null) {
            mMoreGamesHandler.removeCallbacksAndMessages(null);
            mMoreGamesHandler=null;
        }
    }

    /**
     * Saves the cache into the static field before clearing references, so the following create()
     * reuses the same pictures instead of starting empty.
     */
    public static void destroy() {

        if (mSingleton!=null) {
            mMemoryCacheStatic=mSingleton.getCache();

            mSingleton.clearRefObjects();
            mSingleton=null;
        }
    }

    /**
     * Gathers device details into a DeviceConfig for the handshake, then builds the popup window
     * on the caller's layout. The image, Get It and Back ids must resolve inside that layout,
     * since each found view gets this object as its click listener.
     */
    private P3Ads(Activity act, PopupViewConfig popupViewConfig, MoreGamesConfig moreGamesConfig, View anchor, Handler.Callback callback, String server_signature, String shared_token, String url) {
        mActive= true;
        mPopUpSafe=true;
        mSandBoxSet = false;

        SERVER_SIGNATURE = server_signature;
        SHARED_TOKEN = shared_token;
        URL = url;

        mInternalMessagesHandler= new Handler(this);
        mMessageToCallerHandler= new Handler(callback);
        mMoreGamesHandler= null;
        mPopupConfig = popupViewConfig;
        mMoreGamesConfig = moreGamesConfig;

        mHandshakeResult= null;
        mThread = null;
     
        mImageCache=null;

        mCurrentPopupResult=null;
        mCurrentMoreGamesResult = null;
        moreGamesActivity=null;
        mPopupDisplayStart = new Time();

        mPopupRawDataRequest = new HashMap<Integer,PopupRawData>();
        mShowMoreGamesRawData = new HashMap<Integer,ShowMoreGamesRawData>();

        String macAddr="00:00:00:00:00";

        // get mac address
        Object service= act.getSystemService(Context.WIFI_SERVICE);
        // Without a WiFi service the fallback address set above is kept.
        if (service!=null) {
            WifiManager wifiMan = (WifiManager) service;
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            macAddr = wifiInf.getMacAddress();
        }
        // The device locale is sent as its language only, while the activity's locale is sent in
        // full from its current configuration.
        String devLocale = Locale.getDefault().getLanguage();
        String activityLocale=act.getResources().getConfiguration().locale.toString();

        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Screen size in pixels of the default display, read once at construction; later rotations
        // do not update the DeviceConfig.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        String device = android.os.Build.MODEL;
        String osVersion = android.os.Build.VERSION.RELEASE;


        mDeviceConfig=new DeviceConfig(device,osVersion,devLocale,activityLocale,macAddr,screenWidth,screenHeight);
        
        // The popup takes the caller's root view itself as its content, so button lookups below
        // search that layout.
        mPopupWindow = new PopupWindow(act);
        
        View view = popupViewConfig.m_mainlayout;

        mPopupWindow.setContentView(view);

		ImageButton bImage =(ImageButton) mPopupWindow.getContentView().findViewById(mPopupConfig.mImageButtonId);
		Button bGetIt = (Button) mPopupWindow.getContentView().findViewById(mPopupConfig.mGetItButtonId);
		Button bBack = (Button) mPopupWindow.getContentView().findViewById(mPopupConfig.mBackButtonId);

        bImage.setOnClickListener(this);
        bGetIt.setOnClickListener(this);
        bBack.setOnClickListener(this);
        Log.d("debug", "p3ads created");
        mAnchor = anchor;
    }

    /**
     * Starts a handshake only when none has succeeded yet, so repeated calls after a good reply do
     * nothing. The reply arrives as MSG_HANDSHAKE_COMPLETED.
     */
    public void start() {
        if (mHandshakeResult==null || mHandshakeResult.error_code!=NO_ERROR) {
            HandshakeTask task=new HandshakeTask(URL,mInternalMessagesHandler);

            HandshakeParams params=new HandshakeParams(SERVER_SIGNATURE,SHARED_TOKEN,mDeviceConfig);

            task.execute(new HandshakeParams[] {params});
        }
    }

    /**
     * Launches the more-games activity first and then asks the server for the list; the list
     * reaches the activity through setMoreGamesListener or through the picture refreshes. The null
     * check on moreGamesActivity keeps a second call from starting another activity while one is
     * registered.
     */
    public void showMoreGame() {
        mCurrentMoreGamesResult=null;
        Log.d("debug", "startig more game");
        
        // get more games request
        if (mHandshakeResult!=null && mHandshakeResult.error_code==NO_ERROR && moreGamesActivity==null) {
            Log.d("debug", "startig more game2");
            Context context = mPopupWindow.getContentView().getContext();
            Intent intent = new Intent(context,P3AdsMoreGames.class);
            context.startActivity(intent);

            ShowMoreGamesTask task=new ShowMoreGamesTask(URL,mInternalMessagesHandler,NORMAL_REQUEST,0);
            ConnectionParams params=new ConnectionParams("get_more_games",SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id);

            task.execute(new ConnectionParams[] {params});
            Log.d("debug", "startig more game3");
        }

    }

    /**
     * Sends a normal popup request whose reply is handled as MSG_GET_POPUP_REQUEST_COMPLETED, and
     * resets the running timer thread.
     */
    public void nextPopUp() {
        if (mHandshakeResult!=null && mHandshakeResult.error_code==NO_ERROR) {
            GetPopupTask task=new GetPopupTask(URL,mInternalMessagesHandler,NORMAL_REQUEST,0,NO_ORIENTATION_SPECIFIED);
            ConnectionParams params=new ConnectionParams("get_popup",SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id);

            task.execute(new ConnectionParams[] {params});

            mThread.resetTimer();
        }

    }

    private void dismiss_popup() {
        dismiss_popup(NOT_TOUCHED);
    }
    /**
     * Reports the dismissal with the touched flag, campaign, orientation and seconds shown, then
     * hides the window. Seconds are truncated: a picture shown at 12.0 s and dismissed at 23.9 s
     * reports 11.
     */
    private void dismiss_popup(int touched) {
        Time endTime=new Time();
        endTime.setToNow();

        long displayTimeInSeconds= (endTime.toMillis(true)-mPopupDisplayStart.toMillis(true))/1000;

        DismissPopupTask task=new DismissPopupTask(URL);
        DismissPopupParams params=new DismissPopupParams(SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id,
                                                                         (touched==TOUCHED)?1:0,//touched
                                                                         mCurrentPopupResult.campaign_id,//r_campaign
                                                                         isScreenLandscape(),
                                                                         displayTimeInSeconds);
        task.execute(new DismissPopupParams[] {params});

        hidePopupWin();
    }

    /**
     * Reports the dismissal as touched, then opens the current popup's link in P3AdsWebView
     * through the "url" extra, started from the popup content's context.
     */
    private void popup_clicked() {
        dismiss_popup(TOUCHED);
        // open webview

		Context context = mPopupWindow.getContentView().getContext();
		Intent intent = new Intent(context,P3AdsWebView.class);
		intent.putExtra("url", mCurrentPopupResult.link_str);
		context.startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result=false;

        // if we are not in active state, we do not handle any message
        if (!mActive) {
            // Returning true keeps results that arrive after destroy() from being handled anywhere
            // else.
            return true;
        }

        switch(msg.what) {

        case MSG_TIMER_EXPIRED:
            // request the next popup if allowed
            if (mHandshakeResult.error_code==NO_ERROR && mPopUpSafe) {
                nextPopUp();
            }
            result=true;
            break;

        case MSG_HANDSHAKE_COMPLETED:
            // Replaces any earlier handshake result, so a failed retry also disables the gates
            // that depended on the earlier success.
            mHandshakeResult=(HandshakeResult) msg.obj;

            Message cb;
            switch (mHandshakeResult.error_code) {
            case NO_CONNECTION:
                cb=Message.obtain(mMessageToCallerHandler,MSG_CANNOT_CONNECT);
                mMessageToCallerHandler.sendMessage(cb);
                break;

            case NO_ERROR:
                // The timer thread starts only after a successful handshake, using the server's
                // popup interval. It gets the sandbox flag set before it existed. A timer left by an
                // earlier handshake is stopped first.
                if (mThread!=null) {
                    mThread.stopAtNextStep();
                }
                // The timer posts through its own Handler bound to this object, so its ticks reach
                // handleMessage as MSG_TIMER_EXPIRED.
                mThread = new TimeoutThread(new Handler(this),  mHandshakeResult.popup_interval);
                mThread.setForcedTick(mSandBoxSet);
                Thread thread = new Thread(mThread);
                thread.start();
                cb=Message.obtain(mMessageToCallerHandler,MSG_HANDSHAKE_SUCCESSFUL);
                mMessageToCallerHandler.sendMessage(cb);
                break;

            default:
                // Forwards the server's code in arg1 and its message text in obj.
                cb = Message.obtain(mMessageToCallerHandler,MSG_HANDSHAKE_ERROR,mHandshakeResult.error_code,0,mHandshakeResult.error_message);
                mMessageToCallerHandler.sendMessage(cb);
                break;
            }
            result=true;
            break;

        case MSG_GET_POPUP_REQUEST_COMPLETED:
            GetPopupResult popupResult;

            // Replies are dropped when the current handshake is no longer successful; a failed
            // normal request is only logged.
            popupResult=(GetPopupResult) msg.obj;

            // test reply
            if (mHandshakeResult.error_code==NO_ERROR) {

                // test for errors
                if (popupResult.error_code!=NO_ERROR) {

                    // send message to caller if it is a RAW request
                    if (popupResult.mRequestType==RAW_REQUEST) {
                        Message errorMessage = Message.obtain(mMessageToCallerHandler,MSG_RAW_DATA_ERROR,popupResult.mAnswerId,0);
                        mMessageToCallerHandler.sendMessage(errorMessage);
                    }

                    Log.w(TAG,"Error while receiving data");

                } else {
                    // if normal request
                    if (popupResult.mRequestType==NORMAL_REQUEST) {
                        // set the data in the view
                        // show view, only when the reply has a picture for this orientation
                        setPopupWinData(popupResult);
                        // Compares references: if setPopupWinData found no picture for this
                        // orientation it kept the earlier reply, and the window stays hidden.
                        if (mCurrentPopupResult==popupResult) {
                            showPopupWin();
                        }
                    } else if (popupResult.mRequestType==RAW_REQUEST) {
                        addRawRequest(popupResult);
                    }
                }
            }

            result=true;
            break;

        case MSG_PICS_RECEIVED:
            // Casting null yields null, so the null check below is enough before the list is used.
            @SuppressWarnings({ "unchecked" })
            ArrayList<BitmapToCache> array=(ArrayList<BitmapToCache>) msg.obj;
            BitmapToCache data;

            if (msg.obj!=null) {
                // add to cache
                for (int i=0; i<array.size(); i++) {
                    data=array.get(i);
                    // Every downloaded picture is cached first, whatever its consumer, so later
                    // requests for the same picture are served from the cache.
                    mImageCache.add(data.mId, data);
                }


                // popup ?
                if (msg.arg1==POPUP_WINDOW) {
                    data=array.get(0);
                    // Popup and raw popup downloads are requested with a single picture, so only
                    // the first entry is used.
                    refreshPopupWinData(data.mBmp);
                } else if (msg.arg1==MORE_GAMES_WINDOW && mCurrentMoreGamesResult!=null) {
                    // Pictures that come after showMoreGame() dropped their list are only cached.
                    refreshMoreGamesData(array);
                } else if (msg.arg1==POP_UP_RAW_DATA) {
                    // if pending raw data request, send msg
                    PopupRawData request=mPopupRawDataRequest.get(msg.arg2);
                    if (request!=null) {
                        data=array.get(0);
                        request.bmp=data.mBmp;

                        Message msgPopupReceived = Message.obtain(mMessageToCallerHandler,MSG_POPUP_RAW_DATA_RECEIVED,request);
                        mMessageToCallerHandler.sendMessage(msgPopupReceived);

                        // Removing the entry after sending means a second delivery for the same
                        // request id finds nothing and is ignored.
                        mPopupRawDataRequest.remove(msg.arg2);
                    }
                } else if (msg.arg1==SHOW_MORE_GAMES_RAW_DATA) {
                    ShowMoreGamesRawData request=mShowMoreGamesRawData.get(msg.arg2);
                    if (request!=null) {
                        updateMoreGameRawDataRequest(array,request);

                        Message msgShowMoreGamesRaw=Message.obtain(mMessageToCallerHandler,MSG_MORE_GAMES_RAW_DATA_RECEIVED,request);
                        mMessageToCallerHandler.sendMessage(msgShowMoreGamesRaw);
                        mShowMoreGamesRawData.remove(msg.arg2);
                    }
                }
            }
            result=true;
            break;


        case MSG_SHOW_MORE_GAMES_REQUEST_COMPLETED:
            ShowMoreGamesResult moreGamesResult;

            // For raw requests an error is forwarded with the caller's id; a good normal reply
            // becomes the current list and starts its picture downloads.
            moreGamesResult=(ShowMoreGamesResult) msg.obj;

            // error?
            if (moreGamesResult.error_code!=NO_ERROR) {
                // if it is a RAW request, send message to caller
                if (moreGamesResult.mRequestType==RAW_REQUEST) {
                    Message errorMessage=Message.obtain(mMessageToCallerHandler, MSG_RAW_DATA_ERROR, moreGamesResult.mAnswerId,0);
                    mMessageToCallerHandler.sendMessage(errorMessage);
                }

                Log.d(TAG,"Task error "+MSG_SHOW_MORE_GAMES_REQUEST_COMPLETED);
            } else {
                if (moreGamesResult.mRequestType==NORMAL_REQUEST) {
                    mCurrentMoreGamesResult=moreGamesResult;
                    getMoreGamesPictures();
                } else if (moreGamesResult.mRequestType==RAW_REQUEST) {
                    addRawRequest(moreGamesResult);
                }
            }

            result=true;
            break;
        }

        return result;
    }

    /**
     * Fills empty slots of the current list by matching each entry's id with the picture's mIndex,
     * which getMoreGamesPictures set from that id. Example: an entry with id 7 and no bitmap takes
     * the downloaded picture whose mIndex is 7. Then the whole list is pushed to the activity, if
     * one is registered.
     */
    private void refreshMoreGamesData(ArrayList<BitmapToCache> data) {
        // set image
        MoreGamesData d;
        BitmapToCache btc;
        // find bmp in array
        ArrayList<MoreGamesData> array=mCurrentMoreGamesResult.mData;
        for (int i=0; i<array.size(); i++) {
            d= array.get(i);
            if (d.bmp==null) {
                boolean found=false;
                for (int j=0; j<data.size() && !found; j++) {
                    btc=data.get(j);
                    if (d.id==btc.mIndex) {
                        d.bmp=btc.mBmp;
                        found=true;
                    }
                }
            }
        }
        if (moreGamesActivity!=null) {
            moreGamesActivity.refreshMoreGamesData(mCurrentMoreGamesResult.mData);
        }
    }

    /**
     * Same id to mIndex matching as refreshMoreGamesData, but on a raw request's own list and
     * without touching the activity; the caller receives the list by message afterwards.
     */
    private void updateMoreGameRawDataRequest(ArrayList<BitmapToCache> data, ShowMoreGamesRawData request) {
        // set image
        MoreGamesData d;
        BitmapToCache btc;
        // find bmp in array
        ArrayList<MoreGamesData> array=request.data;
        for (int i=0; i<array.size(); i++) {
            d= array.get(i);
            if (d.bmp==null) {
                boolean found=false;
                for (int j=0; j<data.size() && !found; j++) {
                    btc=data.get(j);
                    if (d.id==btc.mIndex) {
                        d.bmp=btc.mBmp;
                        found=true;
                    }
                }
            }
        }
    }

    /**
     * Builds the raw popup data from the reply and picks the portrait picture only when portrait
     * is forced, otherwise the landscape one. A cache hit is sent to the caller at once; a miss is
     * stored under a new PicRequest id and downloaded with index 0.
     */
    private void addRawRequest(GetPopupResult result) {
        // get a popuprawdata ready
        PopupRawData temp=new PopupRawData(result.mAnswerId);
        temp.campaign_id=result.campaign_id;
        temp.link_str=result.link_str;

        String requestedPic;

        if (result.mForcedOrientation==ORIENTATION_PORTRAIT) {
            requestedPic=result.popup_portrait_str;
        } else {
            requestedPic=result.popup_landscape_str;
        }
        BitmapToCache cached=mImageCache.get(requestedPic);
        if (cached!=null) {
            temp.bmp=cached.mBmp;
        }

        // if pic instantly available, send message
        if (temp.bmp!=null) {
            Message msg=Message.obtain(mMessageToCallerHandler,MSG_POPUP_RAW_DATA_RECEIVED,temp);
            mMessageToCallerHandler.sendMessage(msg);
        }

        // otherwise, add request to hashmap and send get_pic request
        else {
            PicRequest request=new PicRequest();
            request.add(requestedPic, 0);
            mPopupRawDataRequest.put(request.mRequestId, temp);

            // send request
            GetPicTask task=new GetPicTask(mInternalMessagesHandler,POP_UP_RAW_DATA);
            task.execute(new PicRequest[] {request});
        }
    }

    /**
     * Fills each entry that has no bitmap from the cache and collects the rest into one
     * PicRequest, indexed by entry id. When nothing is missing the data goes to the caller at
     * once; otherwise it waits in mShowMoreGamesRawData until MSG_PICS_RECEIVED arrives with that
     * request's id.
     */
    private void addRawRequest(ShowMoreGamesResult result) {
        // get a more games raw data ready
        ShowMoreGamesRawData temp=new ShowMoreGamesRawData(result.mAnswerId);
        temp.campaign_id=result.campaign_id;
        // temp.data refers to the reply's own list, so the bitmaps filled in below land in that
        // same list.
        temp.data=result.mData;

        BitmapToCache cached;
        Bitmap bmp;
        ArrayList<MoreGamesData> array;
        MoreGamesData d;

        array=temp.data;

        PicRequest request=new PicRequest();
        // for each pic: in cache? in this list?
        for (int i=0; i<array.size(); i++) {
            d=array.get(i);
            if (d.bmp==null) {
                cached=mImageCache.get(d.banner_str);
                if (cached!=null) {
                    bmp=cached.mBmp;
                    if (bmp!=null) {
                        d.bmp=bmp;
                    }
                }
                // not yet in cache
                if (d.bmp==null) {
                    request.add(d.banner_str,d.id);
                }
            }
        }

        // are we already ready?
        if (request.size()<=0) {
            //send message
            temp.data=array;

            Message msg=Message.obtain(mMessageToCallerHandler,MSG_MORE_GAMES_RAW_DATA_RECEIVED,temp);
            mMessageToCallerHandler.sendMessage(msg);

        }
        // if not: build a request list of remaining images.
        else {
            // send to hashtable: id to request
            mShowMoreGamesRawData.put(request.mRequestId,temp);

            // send request
            GetPicTask task=new GetPicTask(mInternalMessagesHandler,SHOW_MORE_GAMES_RAW_DATA);
            task.execute(new PicRequest[] {request});
        }

    }

    /**
     * Fills the current list from the cache, downloads only missing pictures, and pushes the list
     * to the activity immediately so cached entries show while the rest load.
     */
    private void getMoreGamesPictures() {
        // find pic to download
        ArrayList<MoreGamesData> array=mCurrentMoreGamesResult.mData;
        MoreGamesData d;
        Bitmap bmp;
        BitmapToCache cached;

        PicRequest request=new PicRequest();

        // for each pic: in cache? in this list?
        for (int i=0; i<array.size(); i++) {
            d=array.get(i);
            if (d.bmp==null) {
                cached=mImageCache.get(d.banner_str);
                if (cached!=null) {
                    bmp=cached.mBmp;
                    if (bmp!=null) {
                        d.bmp=bmp;
                    }
                }
                // not yet in cache
                if (d.bmp==null) {
                    request.add(d.banner_str,d.id);
                }
            }
        }

        // send request to thread if necessary
        if (request.size()>0) {
            // send request
            GetPicTask task=new GetPicTask(mInternalMessagesHandler,MORE_GAMES_WINDOW);
            task.execute(new PicRequest[] {request});
        }
        if (moreGamesActivity!=null) {
            moreGamesActivity.refreshMoreGamesData(array);
        }
    }

    /**
     * Reads the anchor's current configuration; with no anchor it reports portrait.
     */
    private boolean isScreenLandscape() {

        boolean result=(mAnchor!=null && mAnchor.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE);

        return result;
    }
    /**
     * Setting alpha to 0 hides the loading indicator without changing its visibility. The display
     * clock starts here, when the picture is set, not when the window appears.
     */
    private void refreshPopupWinData(Bitmap bmp) {
        // hide the loading indicator and set the image
        View contentView=mPopupWindow.getContentView();
		ImageView picLoading=(ImageView) contentView.findViewById(mPopupConfig.mLoadingPic);
        picLoading.setAlpha(0);

		ImageButton ib=(ImageButton) contentView.findViewById(mPopupConfig.mImageButtonId);
        ib.setImageBitmap(bmp);

        // set display time
        mPopupDisplayStart.setToNow();
    }


    /**
     * Picks the picture string for the current orientation; a null or empty string leaves the view
     * and mCurrentPopupResult untouched. A cache hit is shown at once; a miss clears the image,
     * shows the loading indicator and downloads the picture, which later reaches
     * refreshPopupWinData.
     */
    private void setPopupWinData(GetPopupResult data) {

        String result;

        if (isScreenLandscape() ) {
            result=data.popup_landscape_str;
        } else {
            result=data.popup_portrait_str;
        }

        if (result!=null && result.length()>0) {
            // set images
            BitmapToCache cached=mImageCache.get(result);

            View contentView=mPopupWindow.getContentView();
			ImageView picLoading=(ImageView) contentView.findViewById(mPopupConfig.mLoadingPic);
			ImageButton ib=(ImageButton) contentView.findViewById(mPopupConfig.mImageButtonId);

			if (cached!=null) {
                ib.setImageBitmap(cached.mBmp);
                picLoading.setVisibility(View.INVISIBLE);
                picLoading.setAlpha(0);

                // set display time
                mPopupDisplayStart.setToNow();

            } else {
                ib.setImageBitmap(null);
				picLoading.setVisibility(View.VISIBLE);

                // show the loading indicator
                picLoading.setAlpha(100);

                // start thread to download pics
                GetPicTask task=new GetPicTask(mInternalMessagesHandler,POPUP_WINDOW);
                PicRequest request=new PicRequest();
                request.add(result, 0);
                task.execute(new PicRequest[] {request});
            }

            //set cur result
            mCurrentPopupResult=data;
        }
    }

    @Override
    public void onClick(View v) {

        // pic clicked => open link, dismiss
        if ( (v.getId()==mPopupConfig.mImageButtonId) ||(v.getId()==mPopupConfig.mGetItButtonId) ) {
            popup_clicked();

        } else if (v.getId()==mPopupConfig.mBackButtonId) {
            dismiss_popup();
        }
  
    } 

 

    /**
     * Inner, non-static class, so each instance needs an outer P3Ads; createPopupViewConfig
     * provides one. Its ids are looked up inside m_mainlayout.
     */
    public class PopupViewConfig {
        int mDefaultPopupViewId;
        int mImageButtonId;
        int mGetItButtonId;
        int mBackButtonId;
        int mLoadingPic;
        int mLoadingAni;
        
		View m_mainlayout;     

        public PopupViewConfig(int popupViewId, int imageButtonId, int getItButtonId, int backButton, int loadingPic, int loadingAni, View Root) {
            mDefaultPopupViewId = popupViewId;
            mImageButtonId = imageButtonId;
            mGetItButtonId = getItButtonId;
            mBackButtonId = backButton;
            mLoadingPic = loadingPic;
            mLoadingAni = loadingAni;
            m_mainlayout = Root;
        }
    }


    // more games configuration
    public class MoreGamesConfig {
        int moreGamesPort;
        int moreBackButton;
        int moreGamesLand;
        int moreGamesElement;
        int loadingAni;
        int loadingPic;
        int moreTemp;
        int rowImageView;
        
        /**
         * Parameter order differs from field order: moreGamesLand comes second and moreBackButton
         * third, and rowImageView and moreTemp come before the loading ids.
         */
        public MoreGamesConfig(int moreGamesPort, int moreGamesLand, int moreBackButton, int moreGamesElement, int rowImageView, int moreTemp
                , int loadingPic, int loadingAni) {
            this.moreGamesPort = moreGamesPort;
            this.moreBackButton = moreBackButton;
            this.moreGamesLand = moreGamesLand;
            this.moreGamesElement= moreGamesElement;
            this.loadingAni = loadingAni;
            this.loadingPic = loadingPic;
            this.moreTemp = moreTemp;
            this.rowImageView = rowImageView;
        }
    }

    /**
     * Builds the config on a throwaway P3Ads made by the private no-arg constructor, so it does
     * not depend on the singleton existing.
     */
    public static PopupViewConfig createPopupViewConfig(int popupViewId, int imageButtonId, int getItButtonId, int backButton, int loadingPic, int loadingAni, View Root) {
        PopupViewConfig config = (new P3Ads()).new PopupViewConfig(popupViewId, imageButtonId, getItButtonId, backButton, loadingPic, loadingAni, Root);
        return config;
    }

    public static MoreGamesConfig createMoreGamesConfig(int moreGamesPort, int moreGamesLand, int moreBackButton, int moreGamesElement, int rowImageView, int moreTemp
            , int loadingPic, int loadingAni) {
        MoreGamesConfig config = (new P3Ads()).new MoreGamesConfig(moreGamesPort, moreGamesLand, moreBackButton, moreGamesElement, rowImageView, moreTemp
                , loadingPic, loadingAni);
        return config;
    }

    /* static create to make a singleton */
    public static void create(Activity act, PopupViewConfig popupViewConfig, MoreGamesConfig moreGamesConfig, View anchor, Handler.Callback callback, String server_signature, String shared_token, String url, long cacheSize) {
        // Replaces any existing instance. cacheSize takes effect only when no static cache exists
        // yet: after create with 1000 and destroy(), a create with USE_DEFAULT_CACHE_SIZE reuses
        // the cache built with 1000.
        if (mSingleton!=null) {
            P3Ads.destroy();
        }
        long desiredCacheSize=cacheSize;
        if (cacheSize==USE_DEFAULT_CACHE_SIZE) {
            desiredCacheSize=DEFAULT_CACHE_SIZE;
        }
        if (mMemoryCacheStatic == null) { // first init
            mMemoryCacheStatic = new SimpleMemoryCache(desiredCacheSize);
        }
        mSingleton=new P3Ads(act, popupViewConfig,moreGamesConfig, anchor, callback, server_signature, shared_token, url);
        // The new instance has no cache yet, so setCache clears nothing here.
        mSingleton.setCache(mMemoryCacheStatic);
    }

    public static P3Ads getInstance() {
        return mSingleton;
    }

    /**
     * Resizes the cache object shared with the static field, so the size also carries over to
     * later instances.
     */
    public void setCacheSize(long size) {
        long desiredCacheSize=size;
        if (size==USE_DEFAULT_CACHE_SIZE) {
            desiredCacheSize=DEFAULT_CACHE_SIZE;
        }
        if (mImageCache!=null) {
            mImageCache.setCacheSize(desiredCacheSize);
        }
    }

    /**
     * Answers with the caller's id: MSG_POPUP_RAW_DATA_RECEIVED with a PopupRawData once its
     * picture is ready, or MSG_RAW_DATA_ERROR with the id in arg1. Requests before a successful
     * handshake are refused at once.
     */
    public void requestPopupRawData(int id, int forcedOrientation) {
        if (rawRequestRefused(id)) {
            return;
        }

        // detect current rotation if forced is invalid
        if (forcedOrientation !=ORIENTATION_LANDSCAPE && forcedOrientation!=ORIENTATION_PORTRAIT) {
            if (isScreenLandscape()) {
                forcedOrientation=ORIENTATION_LANDSCAPE;
            } else {
                forcedOrientation=ORIENTATION_PORTRAIT;
            }
        }

        GetPopupTask task=new GetPopupTask(URL, mInternalMessagesHandler,RAW_REQUEST,id,forcedOrientation);
        ConnectionParams params=new ConnectionParams("get_popup",SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id);

        task.execute(new ConnectionParams[] {params});
    }

    /**
     * Resolves the orientation from the screen before calling the other overload, so that
     * overload's own orientation fallback never applies here.
     */
    public void requestPopupRawData(int id) {
       
    	int forcedOrientation = ORIENTATION_PORTRAIT;
		if (isScreenLandscape()) {
			forcedOrientation = ORIENTATION_LANDSCAPE;
		}
		
		requestPopupRawData( id,forcedOrientation);
    	
    }
    
    /**
     * Answers with MSG_MORE_GAMES_RAW_DATA_RECEIVED once every missing picture has arrived, or
     * MSG_RAW_DATA_ERROR with the id in arg1.
     */
    public void requestMoreGamesRawData(int id) {
        if (rawRequestRefused(id)) {
            return;
        }
        ShowMoreGamesTask task=new ShowMoreGamesTask(URL,mInternalMessagesHandler,RAW_REQUEST,id);
        ConnectionParams params=new ConnectionParams("get_more_games",SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id);

        task.execute(new ConnectionParams[] {params});
    }
    /**
     * Before a successful handshake there is no token to ask with, so a raw request fails at once
     * with MSG_RAW_DATA_ERROR.
     */
    private boolean rawRequestRefused(int id) {
        if (mHandshakeResult!=null && mHandshakeResult.error_code==NO_ERROR) {
            return false;
        }
        Message errorMessage=Message.obtain(mMessageToCallerHandler,MSG_RAW_DATA_ERROR,id,0);
        mMessageToCallerHandler.sendMessage(errorMessage);
        return true;
    }
    private SimpleMemoryCache getCache() {
        return mImageCache;
    }
    /**
     * Clears the previously held cache object before replacing it.
     */
    private void setCache(SimpleMemoryCache cache) {
        if (mImageCache!=null) {
            mImageCache.clear();
        }
        mImageCache=cache;
    }

    /**
     * Stored for timers created by later handshakes and passed straight to the one already
     * running.
     */
    public void setSandboxValue(boolean value)
    {
        mSandBoxSet = value;
    	if (mThread != null)
    		mThread.setForcedTick(value);
    }
    
    public boolean getSandboxValue()
    {
    	return mSandBoxSet;
    }
    /**
     * Called by the more-games activity. Registering pushes the current list, if one has arrived,
     * so an activity started before the reply still gets data; passing null unregisters and lets
     * showMoreGame() run again.
     */
    void setMoreGamesListener(P3AdsMoreGames listener) {
        moreGamesActivity=listener;
        if (moreGamesActivity!=null) {
        	if (mCurrentMoreGamesResult != null)
        		moreGamesActivity.refreshMoreGamesData(mCurrentMoreGamesResult.mData);
        }
    }
    
    /**
     * Reports which more-games entry was touched; it needs a handshake result for the token and
     * user id.
     */
    void moreGamesTouched(int id) {
        MoreGamesTouchedTask task=new MoreGamesTouchedTask(URL);
        MoreGamesTouchedParams params=new MoreGamesTouchedParams(SERVER_SIGNATURE,SHARED_TOKEN,mHandshakeResult.request_token,mHandshakeResult.user_id,id);

        task.execute(new MoreGamesTouchedParams[]{params});
    }

    /**
     * Read on each timer tick; false stops new popup requests without stopping the timer.
     */
    public void setPopUpSafe(boolean value) {
        mPopUpSafe=value;
    }
}
