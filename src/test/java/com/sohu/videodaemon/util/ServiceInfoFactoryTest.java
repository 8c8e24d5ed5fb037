package com.sohu.videodaemon.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoFactoryTest {

	@Test
	public void nameFallsThroughSettingsBluetoothModel() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.System.putString(app.getContentResolver(), "dk_device_name", "Den");
		BluetoothAdapter.getDefaultAdapter().setName("Blue Box");
		assertEquals("Den", ServiceInfoFactory.createServiceInfo(app).getName());

		Settings.System.putString(app.getContentResolver(), "dk_device_name", "");
		assertEquals("Blue Box", ServiceInfoFactory.createServiceInfo(app).getName());

		BluetoothAdapter.getDefaultAdapter().setName("");
		assertEquals(Build.MODEL, ServiceInfoFactory.createServiceInfo(app).getName());
	}
}
