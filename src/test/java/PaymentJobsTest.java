import static org.junit.Assert.assertEquals;

import com.evvinia.appayassistex.controller.SetPayPwdController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	PluginDriver driver = new PluginDriver();

	@Before
	public void startServer() throws Exception {
		PluginDriver.startServer();
	}

	@Test
	public void firstPaymentAsksForPayPassword() throws Exception {
		JSONObject order = PluginDriver.order("signed").put("orderNo", "T1").put("userId", "U-first");
		driver.launch(order, "01");
		driver.awaitPage(SetPayPwdController.class);
	}
}
