/*
 * Drives the flashlight activity under Robolectric the way a user would. The tests launch it from
 * the manifest, tap the lamp image, feed a fake accelerometer, edit the default preferences, and
 * pause or destroy it through the controller. Helpers read the results back from shadows: whether
 * the camera is lit as a torch, which drawable is shown, and whether a sound is playing. Sensor
 * events carry a test-owned nanosecond clock, so shake timing is exact. Blinking is driven by
 * advancing the main looper's clock.
 */
package com.lorriza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.*;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ActivityController<FlashLightActivity> controller;
    /**
     * Fake sensor time in nanoseconds, advanced only by move() and shake().
     */
    private long clock = 0;

    @Before
    public void setUpPhone() {
        // Gives every sound the shadow media player loads a 300 ms length and no preparation
        // delay, so the players can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Registers the accelerometer with the shadow sensor manager so that a lookup for one
        // finds it.
        sensors.addSensor(accelerometer);
    }

    // Starts the launcher activity of the manifest, as a phone does
    private FlashLightActivity start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FlashLightActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume. Each call replaces
        // controller, so later pause() and destroy() calls act on the most recently started
        // activity.
        controller = Robolectric.buildActivity(FlashLightActivity.class, launch).setup();
        return controller.get();
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    private static boolean torchOn(Camera cam) {
        // A null camera counts as off. Otherwise the torch is on only if the camera is unreleased,
        // previewing and in torch flash mode.
        return cam != null && !shadowOf(cam).isReleased() && shadowOf(cam).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode());
    }

    private static int image(FlashLightActivity act) {
        return shadowOf(act.iv.getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, running any posted tasks that fall due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // One accelerometer reading, 50 ms after the last
    private void move(float force) {
        // Adds 50 ms, expressed in nanoseconds.
        clock += 50000000L;
        // The values are (force, 0, g). With force 25 the net force is about 17 m/s^2, a strong
        // movement; with force 0 it is 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(clock).setValues(new float[] {force, 0, SensorManager.GRAVITY_EARTH}).build());
    }

    // Three strong movements back and forth, then a second of rest
    private void shake() {
        // The readings alternate 25, 0, 25, 0, 25, 0, giving three separate strong movements 100
        // ms apart, so the third one fires onShake. The following second of rest exceeds the 500
        // ms pause, so the next shake counts from zero.
        for (int i = 0; i < 6; i++) move(i % 2 == 0 ? 25 : 0);
        clock += 1000000000L;
    }

    @Test
    public void startShowsLampAndLightsOnStartup() {
        assertEquals(R.drawable.closed, image(start()));
        // commit() writes synchronously, so the next start() reads the new value.
        prefs().putBoolean("startup", true).commit();
        assertTrue(torchOn(start().cam));
    }

    @Test
    public void tapTurnsTorchOnAndOff() {
        FlashLightActivity act = start();
        act.iv.performClick();
        Camera cam = act.cam;
        assertTrue(torchOn(cam));
        assertEquals(R.drawable.open, image(act));
        assertTrue(act.mpopen.isPlaying());

        act.iv.performClick();
        assertTrue(shadowOf(cam).isReleased());
        assertFalse(shadowOf(cam).isPreviewing());
        assertEquals(R.drawable.closed, image(act));
        assertTrue(act.mpclose.isPlaying());

        // With sound and animation off, the tap still lights the torch, but no sound plays and the
        // image stays closed.
        prefs().putBoolean("sound", false).putBoolean("animate", false).commit();
        act = start();
        act.iv.performClick();
        assertTrue(torchOn(act.cam));
        assertFalse(act.mpopen.isPlaying());
        assertEquals(R.drawable.closed, image(act));
    }

    @Test
    public void blinkFlipsTorchEveryIntervalUntilTapped() {
        prefs().putString("blink", "500").commit();
        FlashLightActivity act = start();
        act.iv.performClick();
        // The tap does not light the torch immediately; the first flip comes after one 500 ms
        // interval, and the flips then alternate.
        assertNull(act.cam);
        idle(500);
        assertTrue(torchOn(act.cam));
        idle(500);
        assertTrue(shadowOf(act.cam).isReleased());
        idle(500);
        Camera cam = act.cam;
        assertTrue(torchOn(cam));

        act.iv.performClick();
        idle(2000);
        // Two more seconds pass after the stopping tap without a new camera being opened, which
        // shows that blinking has ended.
        assertSame(cam, act.cam);
        assertTrue(shadowOf(cam).isReleased());
    }

    @Test
    public void shakeTogglesTorchOnlyWhenSetAndNotPaused() {
        FlashLightActivity act = start();
        shake();
        assertNull(act.cam);

        // The preference is read at shake time, so no restart is needed.
        prefs().putBoolean("shake", true).commit();
        shake();
        Camera cam = act.cam;
        assertTrue(torchOn(cam));
        shake();
        assertTrue(shadowOf(cam).isReleased());

        controller.pause();
        shake();
        // While paused, a shake opens no new camera.
        assertSame(cam, act.cam);
    }

    @Test
    public void gentleMotionOrSingleJoltsAreNoShake() {
        prefs().putBoolean("shake", true).commit();
        FlashLightActivity act = start();
        // A force of 9 gives a net of about 3.5 m/s^2, well under the threshold.
        for (int i = 0; i < 20; i++) move(i % 2 * 9);
        move(25); // one jolt over two readings
        move(25);
        move(0);
        // The first jolt here comes 150 ms after the two-reading jolt and makes a second movement.
        // Each later jolt comes over a second after the previous one and resets the count, so the
        // count never reaches three.
        for (int i = 0; i < 3; i++, clock += 1000000000L) { // jolts a second apart
            move(25);
            move(0);
        }
        assertNull(act.cam);
    }

    @Test
    public void settingsMenuOpensPreferencesThatTheLampUses() {
        FlashLightActivity act = start();
        shadowOf(act).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (String key : new String[] {"sound", "animate", "startup", "shake"}) {
            assertTrue(settings.findPreference(key) instanceof CheckBoxPreference);
        }
        ListPreference blink = (ListPreference) settings.findPreference("blink");
        assertEquals("0", blink.getValue());
        // This stores "500" in the default preferences, so the next lamp blinks and a tap leaves
        // no camera open at first.
        blink.setValueIndex(blink.findIndexOfValue("500"));

        act = start();
        act.iv.performClick();
        assertNull(act.cam);
    }

    @Test
    public void exitAndPauseTurnTorchOff() {
        FlashLightActivity act = start();
        act.iv.performClick();
        controller.pause();
        assertTrue(shadowOf(act.cam).isReleased());
        shadowOf(act).clickMenuItem(R.id.exit);
        assertTrue(act.isFinishing());
        // Destroying the activity must unregister the shake listener and release the closing
        // sound's player, which leaves it in the END state.
        controller.destroy();
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(act.mpclose).getState());
    }
}
