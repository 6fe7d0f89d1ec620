/*
 * Starts the MdidSdkHelper identifier SDK and reports the outcome through a caller-supplied
 * CallBack. getId stores the callback in mCallBack and calls InitSdk with this object as the
 * listener. The returned code is logged and passed to OnResultCode whatever its value, and any
 * Throwable is passed on as code 1008110 with the exception text. When the SDK later calls
 * OnSupport, the ids are wrapped in an IdsBean and sent through OnOAIDValid, or code 1008612 is
 * reported instead. attachBaseContext is a separate static step that calls JLibrary.InitEntry only
 * on Android versions above M.
 */
package com.sq.dlyz_flutter.oaid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Getting ids takes two steps: the SDK calls OnSupport on this instance, which is why getId passes
 * this to InitSdk.
 */
public class IdsHelper implements IIdentifierListener{
    private static final String TAG = "IdsHelper";
    /**
     * OnSupport reads this field at callback time, so a second getId call redirects any pending
     * result to the newer callback.
     */
    protected CallBack mCallBack;

    public void getId(Context context, CallBack callBack) {
        try {
            // Assigned before InitSdk because the listener may be invoked during or after that
            // call.
            mCallBack = callBack;

            // 返回错误码，如： 1008611 代表厂商不支持、 1008612 代表不支持的设备厂商、 1008613 代表加载配置文件出错、 1008614 代表获取接口是异步的，
            int ret = MdidSdkHelper.InitSdk(context, true, this);
            // 以上代码中第一个参数传context，第二个参数如果是true,会打开sdk的log,发布app时请设置false,以避免不必要的i/o
            // 第三个参数是IdentifierListener，接受异步回调
            Log.i(TAG, "getId: " + ret);
            if (ret == 1008612) {
                // 不支持的设备厂商
                Log.i(this.getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT");
            }
            else if (ret == 1008613) {
                // 加载配置文件出错
                Log.i(this.getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_LOAD_CONFIGFILE");
            }
            else if (ret == 1008611) {
                // 不支持的设备厂商
                Log.i(this.getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT");
            }
            else if (ret == 1008614) {
                // 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
                Log.i(this.getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_RESULT_DELAY");
            }
            else if (ret == 1008615) {
                // sdk 调用失败
                Log.i(this.getClass().getSimpleName(), "return: ErrorCode.INIT_HELPER_CALL_ERROR");
            }
            else {
                Log.i(this.getClass().getSimpleName(), "unknow: " + ret);
            }
            // Reached for every return code, including the asynchronous 1008614, so the caller
            // always gets the init code here and the ids separately through OnOAIDValid.
            if (mCallBack != null){
                mCallBack.OnResultCode(ret,"");
            }
        } catch (Throwable e) {
            // Catching Throwable means Errors as well as Exceptions become code 1008110, with
            // e.toString() as the message.
            Log.i(TAG, "getId error ");
            e.printStackTrace();
            if (mCallBack != null){
                mCallBack.OnResultCode(1008110,e.toString());
            }
        }
    }

    // 回调接口，得到OAID、AAID、VAID
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        Log.i(TAG, "OnSupport: " + isSupport);
        // All three conditions must hold; otherwise 1008612 is reported, the same code InitSdk
        // uses for an unsupported device manufacturer.
        if (isSupport && supplier != null && supplier.isSupported()){
            IdsBean bean = new IdsBean(supplier.getAAID(),supplier.getOAID(),supplier.getVAID());
            if (mCallBack != null){
                mCallBack.OnOAIDValid(bean);
            }
        }else {
            if (mCallBack != null){
                mCallBack.OnResultCode(1008612,"设备不支持或供应商不可用");
            }
        }
    }

    /**
     * Static and independent of any helper instance; it does nothing on SDK_INT 23 (M) or lower.
     */
    public static void attachBaseContext(Context context) {
        // 版本号是android版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(TAG, "android版本6以下，不执行oaid获取");
            return;
        }
        try {
            // Failures are printed and swallowed, so callers cannot tell whether the entry
            // initialisation succeeded.
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One getId call can produce both callbacks: OnResultCode for the init code and, if supported,
     * OnOAIDValid with the ids.
     */
    public interface CallBack{
        /**
         * 得到OAID相关信息回调
         * @param ids 信息结构
         */
        void OnOAIDValid(IdsBean ids);

        /**
         * 过程状态回调，出错时候的状态码
         * @param code 错误代号
         * @param msg  说明
         */
        void OnResultCode(int code, String msg);
    }
}
