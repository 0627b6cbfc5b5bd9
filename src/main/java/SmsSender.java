import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// sends a text message through the phone's messaging API, off the caller's thread
public final class SmsSender implements Runnable {
  
  private final String number;
  private final String text;
  
  private SmsSender(String number, String text) {
	this.number = number;
	this.text = text;
  }
  
  public static void send(String number, String text) {
	new Thread(new SmsSender(number, text)).start();
  }
  
  public void run() {
	try {
	  MessageConnection connection = 
		(MessageConnection)Connector.open("sms://" + number);
	  try {
		TextMessage message = (TextMessage)connection.newMessage(
		  MessageConnection.TEXT_MESSAGE);
		message.setPayloadText(text);
		connection.send(message);
	  } finally {
		connection.close();
	  }
	} catch (Exception ex) {
	  // not sent: nothing waits for the answer
	  ex.printStackTrace();
	}
  }
}
