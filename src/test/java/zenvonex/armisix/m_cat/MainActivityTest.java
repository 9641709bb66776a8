package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	@Test
	public void opensWithTouchPrompt() {
		MainActivity activity = start(MainActivity.class);
		TextView touch = (TextView) activity.findViewById(R.id.txt_touch);
		assertEquals("Touch the screen to start", touch.getText().toString());
		assertNull(alertMessage());
	}

	@Test
	public void serviceDownShowsTheError() {
		service.stop();
		start(MainActivity.class);
		assertTrue(alertMessage(), alertMessage().contains("ConnectException"));
	}
}
