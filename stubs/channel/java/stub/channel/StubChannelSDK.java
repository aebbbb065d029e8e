/*
 * Stand-in for a channel module's sign-in and billing SDK (not a real channel): it lets the library's
 * code run in tests and the example. Login answers a LoginResponse made from the device and channel
 * ids; pay is a billing stand-in and answers unpaid unless a test's own call to setPaid(true) says
 * otherwise; exit answers success. Each hook is recorded in calls.
 */
package stub.channel;

import android.app.Activity;

import com.solnevik.anycore.ChannelConfig;
import com.solnevik.anycore.SingleSDKChannelAPI;
import com.solnevik.anycore.bean.DeviceInfo;
import com.solnevik.anycore.bean.LoginResponse;
import com.solnevik.anycore.bean.RoleInfo;
import com.solnevik.anycore.bean.UserInfo;
import com.solnevik.anycore.interfaces.AnyCallBack;
import com.solnevik.anycore.utils.SignUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class StubChannelSDK extends SingleSDKChannelAPI.SingleSDK {

    /** The channel module's instantializer, handed to AnyChannelInterface.setAnyApi. */
    public static class Instantializer extends SingleSDKChannelAPI.SingleSDKInstantializer<StubChannelSDK> {
        public Instantializer(StubChannelSDK sdk) {
            super(sdk);
        }
    }

    public final List<String> calls = new CopyOnWriteArrayList<>();
    public String lastOrderID;
    private boolean paid;
    private AnyCallBack logoutCallBack;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public ChannelConfig getConfig() {
        return config;
    }

    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getGameChannelId() {
        return mGameChannelId;
    }

    @Override
    public void init(Activity activity, AnyCallBack anyCallBack) {
        calls.add("init");
        anyCallBack.onSuccess(null);
    }

    @Override
    public void setLogoutCallBack(AnyCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
    }

    @Override
    public void login(Activity activity, AnyCallBack anyCallBack, String channelGameId) {
        calls.add("login");
        String device = DeviceInfo.getInstance().getIMEI();
        LoginResponse response = new LoginResponse();
        response.setAuthorizeCode(SignUtils.md5(device + channelGameId));
        response.setUnionUserAccount(mChannelId + "_" + device);
        anyCallBack.onSuccess(response);
    }

    @Override
    public boolean onLoginRsp(Activity activity, UserInfo userInfo) {
        calls.add("onLoginRsp");
        super.onLoginRsp(activity, userInfo);
        return true;
    }

    @Override
    public void logout(Activity activity) {
        calls.add("logout");
        if (logoutCallBack != null) {
            logoutCallBack.onSuccess(null);
        }
    }

    @Override
    public void pay(Activity activity, String orderID, String orderInfo, String goodsID, String goodsName, int count,
                    String price, String extInfo, String roleId, String roleLevel, String productId,
                    Object instance, String productName, AnyCallBack anyCallBack) {
        calls.add("pay");
        lastOrderID = orderID;
        if (paid) {
            anyCallBack.onSuccess(orderID);
        } else {
            anyCallBack.onFailure("未支付");
        }
    }

    @Override
    public void exit(Activity activity, AnyCallBack anyCallBack) {
        calls.add("exit");
        anyCallBack.onSuccess(null);
    }

    @Override
    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    @Override
    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    @Override
    public void uploadUserData(Activity activity, RoleInfo roleInfo, AnyCallBack anyCallBack) {
    }

    @Override
    public void uploadPropData(Activity activity, RoleInfo roleInfo, AnyCallBack anyCallBack) {
    }
}
