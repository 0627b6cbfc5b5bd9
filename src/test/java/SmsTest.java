/*
 * Sends a text through SmsSender once Phone.waitFor(1) returns, then checks the line the
 * connection prints.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SmsTest {

  @Test
  public void sendReachesTheStandIn() throws Exception {
    Phone.capture();
    Phone.start("memory");
    Phone.waitFor(1);
    SmsSender.send("0000", "PRODUCT_CODE");
    // Polls every 50 ms, giving up after five seconds.
    long end = System.currentTimeMillis() + 5000;
    while (!Phone.printed().contains("to 0000: PRODUCT_CODE") && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertTrue(Phone.printed().contains("sms stand-in, not sent: to 0000: PRODUCT_CODE"));
  }
}
