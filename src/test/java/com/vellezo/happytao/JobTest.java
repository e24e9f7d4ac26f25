package com.vellezo.happytao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the job tests: the app in its host, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();                                          // once per JVM: screens built without launch() reach it too
    }

    /** Launches the app from the launcher, as a device does, and lets the start's requests answer. */
    protected Main launch() throws Exception {
        Main main = (Main) Start.launch().get();
        Start.run(1500);
        return main;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Start.run(20);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Creates the activity the app last started, with the intent it was started with. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the login screen with a phone number and password; returns once it closed. */
    protected void login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("port", "0")).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_ui_login).performClick();
        waitFor(login::isFinishing);
    }
}
