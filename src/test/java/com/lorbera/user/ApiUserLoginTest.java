package com.lorbera.user;

import android.content.Context;

import com.hs.jiaobei.TestSupport;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.encrypt.AES256Encryption;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.CaptchaModel;
import com.lorbera.user.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The login path of ApiUser over HTTP against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiUserLoginTest {

    private StubServer server;
    private Context context;
    /** The last answer: a model, or "code:info" for a failure. */
    private Object answer;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    private Object login(String phone, String password) throws Exception {
        answer = null;
        ApiUser.login(context, phone, AES256Encryption.appEncrypt(password), new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                answer = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer = code + ":" + msg;
            }
        });
        TestSupport.waitFor(() -> answer != null);
        return answer;
    }

    private Object checkLogin(String phone) throws Exception {
        answer = null;
        ApiUser.checkLogin(context, phone, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer = "ok";
            }

            @Override
            public void onFailure(int code, String msg) {
                answer = code + ":" + msg;
            }
        });
        TestSupport.waitFor(() -> answer != null);
        return answer;
    }

    @Test
    public void seededPasswordLogsInWithRolesAndToken() throws Exception {
        UserModel user = (UserModel) login("13900000002", "123456");
        assertEquals("1002", user.getUserId());
        assertEquals(2, user.getRoles().size());
        assertNotNull(user.getToken());
    }

    @Test
    public void wrongPasswordShowsServerInfoThenCaptchaIsDueUntilVerified() throws Exception {
        assertEquals("ok", checkLogin("13900000001"));
        assertEquals("1002:账号或密码错误", login("13900000001", "654321"));
        assertEquals("1201:请输入图形验证码", checkLogin("13900000001"));

        answer = null;
        ApiUser.captcha(context, new ApiBase.ResponseMoldel<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel data) {
                answer = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer = code + ":" + msg;
            }
        });
        TestSupport.waitFor(() -> answer != null);
        CaptchaModel captcha = (CaptchaModel) answer;
        assertEquals("data:image/png;base64,", captcha.getImage().substring(0, 22));

        assertEquals("1202:验证码错误", verify(captcha.getKey(), "x"));
        assertEquals("ok", verify(captcha.getKey(), server.captchaCode(captcha.getKey())));
        assertEquals("1001", ((UserModel) login("13900000001", "123456")).getUserId());
    }

    private Object verify(String key, String code) throws Exception {
        answer = null;
        ApiUser.verify(context, key, code, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer = "ok";
            }

            @Override
            public void onFailure(int code, String msg) {
                answer = code + ":" + msg;
            }
        });
        TestSupport.waitFor(() -> answer != null);
        return answer;
    }
}
